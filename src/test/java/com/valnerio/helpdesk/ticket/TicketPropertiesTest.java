package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.TicketProperty;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketPropertiesTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** The properties page changes the subject, type, priority and tags of the ticket; the customer header changes its requester. */
    @Test
    public void editProperties() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = TicketData.customer("王五", "wangwu@example.com");
        TicketData.customer("孙七", "sunqi@example.com");
        int id = TicketData.ticket("键盘失灵", customer);
        TicketActivity ticket = TicketData.open(main, 1, id);
        NewTicketTest.waitForText(ticket, "键盘失灵的描述");
        ((androidx.viewpager.widget.ViewPager) ticket.findViewById(R.id.vp_ticket_detail)).setCurrentItem(1);
        AppDriver.settle(1500);

        Activity topic = row(ticket, "主题");
        ((EditText) topic.findViewById(R.id.et_ticket_topic)).setText("键盘按键失灵");
        topic.findViewById(R.id.tv_common_finish).performClick();
        done(topic, ticket);

        Activity type = row(ticket, "类型");
        NewTicketTest.waitForText(type, "需求");
        ((NetWorkList) type.findViewById(R.id.lv_ticket_type_list)).getListView().performItemClick(null, 3, 0);
        type.findViewById(R.id.tv_common_finish).performClick();
        done(type, ticket);

        Activity priority = row(ticket, "优先级");
        ((ListView) priority.findViewById(R.id.lv_ticket_priority_list)).performItemClick(null, 2, 0);
        priority.findViewById(R.id.tv_common_finish).performClick();
        done(priority, ticket);

        ticket.findViewById(R.id.ll_ticket_detail_customer).performClick();
        AppDriver.settle(200);
        assertTrue(AppDriver.clickInDialog("更换客户"));
        Activity requester = AppDriver.next(5000);
        NewTicketTest.waitForText(requester, "孙七");
        ListView clients = ((NetWorkList) requester.findViewById(R.id.xlv_ticket_req_list)).getListView();
        for (int i = 0; i < clients.getAdapter().getCount(); i++) {
            Object u = clients.getAdapter().getItem(i);
            if (u instanceof User && "孙七".equals(((User) u).name)) {
                clients.performItemClick(null, i, 0);
            }
        }
        AppDriver.clickInDialog("确定");
        done(requester, ticket);

        Activity tags = row(ticket, "标签");
        EditText tag = tags.findViewById(R.id.et_tag_add);
        tag.setText("硬件");
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle(500);
        tags.findViewById(R.id.tv_common_finish).performClick();
        done(tags, ticket);

        JsonObject t = mServer.store.get("tickets", id);
        assertEquals("键盘按键失灵", t.get("subject").getAsString());
        assertEquals("需求", t.getAsJsonObject("ticketType").get("name").getAsString());
        assertEquals("high", t.get("priority").getAsString());
        assertEquals("孙七", t.getAsJsonObject("requester").get("name").getAsString());
        assertEquals("硬件", t.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** Clicks the property row with the name and returns the screen it opens. */
    private static Activity row(Activity ticket, String name) throws Exception {
        for (int list : new int[]{R.id.lv_ticket_properties, R.id.lv_ticket_fields}) {
            ListView rows = ticket.findViewById(list);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object p = rows.getAdapter().getItem(i);
                if (p instanceof TicketProperty && name.equals(((TicketProperty) p).name)) {
                    rows.getAdapter().getView(i, null, rows).performClick();
                    return AppDriver.next(5000);
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void done(final Activity screen, Activity ticket) throws Exception {
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        AppDriver.deliverResult(screen, ticket);
        AppDriver.settle(500);
    }
}

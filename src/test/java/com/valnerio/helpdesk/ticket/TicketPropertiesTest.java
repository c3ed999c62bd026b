/*
 * Edits a ticket's properties page against a test server and checks the results in its store. Each
 * edit clicks a property row through row, works the screen that row opens, and then calls done.
 * done waits for that screen to finish, delivers its result to the ticket screen and pauses, so
 * the next row is clicked only afterwards. shown reads a row's texts back from the properties
 * list, and toast polls for the latest toast. The copy-to screen gets its entries the same way
 * from sub-pickers through pick, while the planned time is set in a dialog rather than a screen.
 */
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
import com.valnerio.helpdesk.widget.datetimeview.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // A second customer exists so that the requester can be changed to it later.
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
        // The type list loads from the server, so the test waits for the type's name before
        // clicking position 3, the entry the final check expects to be that type.
        NewTicketTest.waitForText(type, "需求");
        ((NetWorkList) type.findViewById(R.id.lv_ticket_type_list)).getListView().performItemClick(null, 3, 0);
        type.findViewById(R.id.tv_common_finish).performClick();
        done(type, ticket);

        Activity priority = row(ticket, "优先级");
        ((ListView) priority.findViewById(R.id.lv_ticket_priority_list)).performItemClick(null, 2, 0);
        priority.findViewById(R.id.tv_common_finish).performClick();
        done(priority, ticket);
        // the SLA row gives the targets for the new priority, and the planned completion is its solve target from creation
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The planned completion is the creation time plus 240 minutes, the 4-hour solve target in
        // the SLA text, in the same format. For example, a ticket created at 10:00:00 gives
        // 14:00:00 the same day.
        final String planned = format.format(format.parse(mServer.store.get("tickets", id).get("createdAt").getAsString()).getTime() + 240 * 60000L);
        final ListView properties = ticket.findViewById(R.id.lv_ticket_properties);
        // Both rows are checked on each poll, since the properties reload after the priority
        // change and the new values appear only then.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean sla = false;
                boolean plan = false;
                for (int i = 0; i < properties.getAdapter().getCount(); i++) {
                    Object p = properties.getAdapter().getItem(i);
                    if (p instanceof TicketProperty && "SLA指标".equals(((TicketProperty) p).name)) {
                        sla = "响应耗时 30分钟\r\n处理耗时 4小时0分钟".equals(((TicketProperty) p).content);
                    } else if (p instanceof TicketProperty && "完成时间".equals(((TicketProperty) p).name)) {
                        plan = planned.equals(((TicketProperty) p).content);
                    }
                }
                return sla && plan;
            }
        }));

        // The customer header offers a dialog, and choosing to change the customer opens the
        // requester list.
        ticket.findViewById(R.id.ll_ticket_detail_customer).performClick();
        AppDriver.settle(200);
        assertTrue(AppDriver.clickInDialog("更换客户"));
        Activity requester = AppDriver.next(5000);
        NewTicketTest.waitForText(requester, "孙七");
        ListView clients = ((NetWorkList) requester.findViewById(R.id.xlv_ticket_req_list)).getListView();
        // The loop doesn't stop at a match; the dialog that follows the click is confirmed below.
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
        // The keyboard's done action adds the typed tag, and the pause lets the tag appear before
        // the screen is closed.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle(500);
        tags.findViewById(R.id.tv_common_finish).performClick();
        done(tags, ticket);
        assertTrue(shown(ticket, "标签").contains("硬件"));

        // The store is checked last, so one read covers every edit made above.
        JsonObject t = mServer.store.get("tickets", id);
        assertEquals("键盘按键失灵", t.get("subject").getAsString());
        assertEquals("需求", t.getAsJsonObject("ticketType").get("name").getAsString());
        assertEquals("high", t.get("priority").getAsString());
        assertEquals("孙七", t.getAsJsonObject("requester").get("name").getAsString());
        assertEquals("硬件", t.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** A solved ticket with no custom field values shows its properties, the desk's own fields too. */
    @Test
    public void solvedTicketProperties() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        int id = TicketData.ticket("鼠标失灵", TicketData.customer("王五", "wangwu@example.com"));
        // The status is set directly in the store, so the ticket is solved without any action in
        // the app.
        mServer.store.get("tickets", id).addProperty("status", "solved");
        TicketActivity ticket = TicketData.open(main, 3, id);
        NewTicketTest.waitForText(ticket, "鼠标失灵的描述");
        ((androidx.viewpager.widget.ViewPager) ticket.findViewById(R.id.vp_ticket_detail)).setCurrentItem(1);
        AppDriver.settle(1500);
        assertTrue(shown(ticket, "主题").contains("鼠标失灵"));
        // Only the row's presence is checked, since the ticket has no value for this field.
        assertNotNull(shown(ticket, "设备编号"));
    }

    /**
     * Copy-to takes an engineer, an e-mail (refusing a malformed one and a customer's) and, for a requester in no
     * client group, another client; the planned time refuses one before the ticket was made and takes a later one.
     */
    @Test
    public void editCopyToAndPlannedTime() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        int id = TicketData.ticket("投影仪无信号", TicketData.customer("王五", "wangwu@example.com"));
        TicketData.customer("孙七", "sunqi@example.com");
        TicketActivity ticket = TicketData.open(main, 1, id);
        NewTicketTest.waitForText(ticket, "投影仪无信号的描述");
        ((androidx.viewpager.widget.ViewPager) ticket.findViewById(R.id.vp_ticket_detail)).setCurrentItem(1);
        AppDriver.settle(1500);

        Activity copy = row(ticket, "抄送");
        // The copy-to screen has separate entry points for e-mail, engineer and client.
        copy.findViewById(R.id.ll_et_ticket_to_email).performClick();
        Activity emails = AppDriver.next(5000);
        final EditText email = emails.findViewById(R.id.multiselect_global_search);
        // A malformed address is refused with a toast. The customer's own address is refused with
        // another toast that points to the matching list. A valid address is taken, and the input
        // then clears.
        email.setText("boss@");
        emails.findViewById(R.id.tv_activity_copy_btn).performClick();
        assertTrue(toast("请输入正确的邮箱地址"));
        email.setText("wangwu@example.com");
        emails.findViewById(R.id.tv_activity_copy_btn).performClick();
        assertTrue(toast("客服/客户邮箱，请到相应列表进行抄送"));
        email.setText("boss@example.com");
        emails.findViewById(R.id.tv_activity_copy_btn).performClick();
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return email.getText().length() == 0;
            }
        }));
        emails.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(emails, copy);
        pick(copy, R.id.ll_et_ticket_to_engineer, "王工程师");
        pick(copy, R.id.ll_et_ticket_to_client, "孙七");
        copy.findViewById(R.id.tv_common_finish).performClick();
        done(copy, ticket);
        String ccs = mServer.store.get("tickets", id).get("ccs").toString();
        // The stored copy list must hold all three picks and must not hold the refused customer
        // address.
        assertTrue(ccs, ccs.contains("boss@example.com") && ccs.contains("王工程师") && ccs.contains("孙七") && !ccs.contains("wangwu"));

        String[] planned = new String[2];
        // Two tries are made: an early year, 2020, and the year after the current one.
        for (int year : new int[]{2020, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1}) {
            row(ticket, "完成时间", false);
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1950);
            // The picker's time is read before confirming, so the expected value is exactly what
            // the dialog held.
            planned[year == 2020 ? 0 : 1] = new com.valnerio.helpdesk.utility.DateTimePicker(picker.getWindow().getDecorView()).getTime();
            picker.findViewById(R.id.tv_cf_confirm).performClick();
            // The early time falls before the ticket was created and is refused with a toast; the
            // later time is accepted.
            assertTrue(toast(year == 2020 ? "要求完成时间不得小于工单创建时间" : "更改完成时间成功"));
        }
        JsonObject metric = mServer.store.get("tickets", id).getAsJsonObject("ticketMetric");
        // Only the accepted time reaches the ticket's metric.
        assertEquals(planned[1], metric.get("planSolvedAt").getAsString());
    }

    /** Opens the copy-to picker behind the row, picks the named entry and hands it back. */
    private static void pick(Activity copy, int row, String name) throws Exception {
        // Expects the row to open a picker screen. The named entry is clicked there, and the
        // picker's result goes back to the copy-to screen, not to the ticket.
        copy.findViewById(row).performClick();
        Activity picker = AppDriver.next(5000);
        NewTicketTest.waitForText(picker, name);
        assertTrue(AppDriver.clickItem(picker.getWindow().getDecorView(), name, false));
        picker.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(picker, copy);
    }

    /** Whether the toast shows within a few seconds. */
    private static boolean toast(final String text) throws Exception {
        // Returns the wait's outcome instead of asserting it, so callers wrap the call in
        // assertTrue.
        return AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Clicks the property row with the name and returns the screen it opens. */
    private static Activity row(Activity ticket, String name) throws Exception {
        return row(ticket, name, true);
    }

    /** Clicks the property row with the name; returns the screen it opens, when it opens one. */
    private static Activity row(Activity ticket, String name, boolean opensScreen) throws Exception {
        // Searches the properties list and then the desk's field list, and uses the first row with
        // the name.
        for (int list : new int[]{R.id.lv_ticket_properties, R.id.lv_ticket_fields}) {
            ListView rows = ticket.findViewById(list);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object p = rows.getAdapter().getItem(i);
                if (p instanceof TicketProperty && name.equals(((TicketProperty) p).name)) {
                    // The row view is built from the adapter and clicked directly, so it doesn't
                    // need to be laid out by the list.
                    rows.getAdapter().getView(i, null, rows).performClick();
                    // With opensScreen false, as for the planned time, which opens a dialog,
                    // nothing waits for a new screen.
                    return opensScreen ? AppDriver.next(5000) : null;
                }
            }
        }
        // A missing row fails the test and names the row.
        throw new AssertionError("no row " + name);
    }

    /** The texts the properties list shows in the row with the name; null when there is no such row. */
    private static String shown(Activity ticket, String name) {
        // Unlike row, this searches only the properties list.
        ListView rows = ticket.findViewById(R.id.lv_ticket_properties);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object p = rows.getAdapter().getItem(i);
            if (p instanceof TicketProperty && name.equals(((TicketProperty) p).name)) {
                return AppDriver.texts(rows.getAdapter().getView(i, null, rows));
            }
        }
        return null;
    }

    /**
     * Waits up to 5000 ms for the screen to finish, hands its result to the ticket screen, then
     * pauses so the ticket screen can act on it before the next edit.
     */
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

/*
 * Walks the batch-ticket screen end to end. It checks the missing-customer toast, picks one
 * customer and two handlers and sets one subject, then deletes one handler through EngineerService
 * before sending. The expected outcome is a partial batch. The failure screen reports one created
 * and one refused with its subject, and the store holds only the ticket of the handler that still
 * exists. colleague saves the second engineer on desk 1 through the app's own service and returns
 * the server's reply, so its id can be deleted later.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.ticket.batch.BatchTicketActivity;
import com.valnerio.helpdesk.ticket.batch.BatchTicketFailureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatchTicketTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** One requester, two handlers, one subject: the ticket of the handler deleted meanwhile is refused and listed. */
    @Test
    public void batchCreateListsTheFailure() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        TicketData.customer("李雷", "lilei@example.com");
        Engineer colleague = colleague();
        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_batch_ticket).performClick();
        BatchTicketActivity batch = (BatchTicketActivity) AppDriver.next(5000);
        // Finishing before a customer is chosen only shows a toast and stays on the screen.
        batch.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.settle(100);
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());

        batch.findViewById(R.id.tv_batch_ticket_content_client).performClick();
        NewTicketTest.pickRow(AppDriver.next(5000), R.id.xlv_ticket_req_list, "李雷", batch);
        batch.findViewById(R.id.tv_batch_ticket_content_engineer).performClick();
        Activity handlers = AppDriver.next(5000);
        NewTicketTest.waitForText(handlers, "韩梅梅");
        ExpandableListView tree = handlers.findViewById(R.id.elv_ticket_handler_container);
        // Flat positions 1 and 2 of the handler tree are clicked, picking the two handlers behind
        // the two-ticket count checked below.
        tree.performItemClick(null, 1, 0);
        tree.performItemClick(null, 2, 0);
        handlers.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(handlers, batch);
        assertTrue(AppDriver.texts(batch).contains("将创建 2 张工单"));

        batch.findViewById(R.id.tv_batch_ticket_content).performClick();
        Activity form = AppDriver.next(5000);
        AppDriver.settle(500);
        // Row 1 of the content form opens the subject screen.
        Activity topic = NewTicketTest.open(form, 1);
        ((EditText) topic.findViewById(R.id.et_ticket_topic)).setText("打印机卡纸");
        topic.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(topic, form);
        form.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(form, batch);

        // the colleague leaves before the batch is sent
        final Object[] done = new Object[1];
        // The slot receives isSuccess, a Boolean either way, so answered waits only for a reply to
        // arrive.
        EngineerService.getInstance().deleteEngineer(String.valueOf(colleague.id), new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object o, boolean isSuccess, boolean isNetwork) {
                done[0] = isSuccess;
            }
        });
        assertTrue(AppDriver.answered(5000, done));
        batch.findViewById(R.id.tv_common_finish).performClick();
        // Confirming sends both tickets; the screen that follows is the failure list rather than a
        // ticket.
        assertTrue(AppDriver.clickInDialog("立即创建"));
        Activity failure = AppDriver.next(10000);
        assertEquals(BatchTicketFailureActivity.class, failure.getClass());
        AppDriver.settle(300);
        String shown = AppDriver.texts(failure);
        assertTrue(shown, shown.contains("创建成功 1 张，以下 1 张工单创建失败"));
        assertTrue(shown, shown.contains("打印机卡纸"));
        // Only the ticket of the remaining handler was stored: its engineer id is 1, not the
        // deleted colleague's.
        List<JsonObject> tickets = mServer.store.all("tickets");
        assertEquals(1, tickets.size());
        assertEquals("打印机卡纸", tickets.get(0).get("subject").getAsString());
        assertEquals("李雷", tickets.get(0).getAsJsonObject("requester").get("name").getAsString());
        assertEquals(1, tickets.get(0).getAsJsonObject("engineer").get("id").getAsInt());
    }

    private static Engineer colleague() throws Exception {
        Engineer engineer = new Engineer();
        engineer.user = new User();
        engineer.user.name = "韩梅梅";
        engineer.user.email = "hanmeimei@example.com";
        ServiceDesk desk = new ServiceDesk();
        // The colleague joins desk id 1, which puts it among the handlers offered for the batch.
        desk.id = 1;
        engineer.serviceDesks = new ArrayList<>();
        engineer.serviceDesks.add(desk);
        final Engineer[] saved = new Engineer[1];
        // The Engineer in the reply carries the server-assigned id that the test deletes later.
        EngineerService.getInstance().saveEngineer(engineer, new EweiCallBack.RequestListener<Engineer>() {
            @Override
            public void requestInfo(Engineer data, boolean isSuccess, boolean isNetwork) {
                saved[0] = data;
            }
        });
        assertTrue(AppDriver.answered(5000, saved));
        return saved[0];
    }
}

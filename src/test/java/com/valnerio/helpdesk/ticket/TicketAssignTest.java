/*
 * Drives the ticket screen's handler picker against a test server and checks, in that server's
 * store, what each reassignment did to the ticket. The test makes its data through TicketData,
 * opens the ticket, then calls assign once per handler. assign walks the picker, the confirm
 * dialog and the reply screen, and hands each screen's result back to the screen that opened it.
 * The workflow step ends differently: its reply screen is reached from the "more" sheet, and the
 * test polls the store until the ticket's workflow node reaches 1.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketAssignTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** The handler row reassigns the ticket to an engineer, back to the desk, then to a workflow, which moves to its next node. */
    @Test
    public void reassignToEngineerDeskAndWorkflow() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = TicketData.customer("王五", "wangwu@example.com");
        TicketData.ticket("服务器宕机", customer);
        // A second ticket of the same customer makes open choose the row by id rather than take
        // the only row.
        final int id = TicketData.ticket("VPN 断线", customer);
        TicketActivity ticket = TicketData.open(main, 1, id);

        assign(ticket, "王工程师", "");
        // t is read once and checked again after later reassignments, so those checks rely on the
        // store handing back the same object it updates.
        JsonObject t = mServer.store.get("tickets", id);
        assertEquals("open", t.get("status").getAsString());
        // Giving the ticket to an engineer opens it and records engineer id 1.
        assertEquals(1, t.getAsJsonObject("engineer").get("id").getAsInt());

        assign(ticket, "一线支持", "请一线支持处理");
        assertEquals("new", t.get("status").getAsString());
        // Sending it back to the desk returns it to "new" and clears the engineer.
        assertTrue(t.get("engineer").isJsonNull());

        assign(ticket, "工作流：变更审批", "");
        assertEquals("变更审批", t.getAsJsonObject("workflowTemplate").get("name").getAsString());
        // The pause lets the ticket reload so that the sheet offers the workflow's transfer
        // action.
        AppDriver.settle(500);
        TicketData.action(ticket, "转交下一个节点");
        Activity turn = AppDriver.next(5000);
        ((EditText) turn.findViewById(R.id.et_ticket_turn_info)).setText("审批通过");
        turn.findViewById(R.id.tv_common_finish).performClick();
        // No result is delivered here; the store's workflow node is polled instead.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.store.get("tickets", id).get("workflowNode").getAsInt() == 1;
            }
        }));
    }

    /** Picks the handler row with the text, confirms, and sends the reassignment with the comment. */
    private void assign(Activity ticket, String handler, String comment) throws Exception {
        ticket.findViewById(R.id.ll_ticket_detail_handler).performClick();
        Activity pick = AppDriver.next(5000);
        NewTicketTest.waitForText(pick, handler);
        AppDriver.settle(500);
        ListView rows = pick.findViewById(R.id.lv_ticket_handler_list);
        for (int i = 0; i < rows.getCount(); i++) {
            // The row is built anew from the adapter so that its texts can be read whether or not
            // the list has laid it out. The first match is clicked; with no match nothing is
            // clicked and the dialog assertion below fails.
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (AppDriver.texts(row).contains(handler)) {
                rows.performItemClick(row, i, 0);
                break;
            }
        }
        AppDriver.settle(200);
        assertTrue(AppDriver.clickInDialog("确定"));
        final Activity turn = AppDriver.next(5000);
        assertEquals(TicketTurnActivity.class, turn.getClass());
        ((EditText) turn.findViewById(R.id.et_ticket_turn_info)).setText(comment);
        turn.findViewById(R.id.tv_common_finish).performClick();
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return turn.isFinishing();
            }
        }));
        // Results go back in stack order: first from the reply screen to the picker, then from the
        // picker to the ticket.
        AppDriver.deliverResult(turn, pick);
        AppDriver.deliverResult(pick, ticket);
        AppDriver.settle(800);
    }
}

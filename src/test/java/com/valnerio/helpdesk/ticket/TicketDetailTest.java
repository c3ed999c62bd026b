/*
 * Checks the ticket screen against a test server: that it shows a ticket's detail, that a change
 * pushed from the server appears without reopening the ticket, and that status actions from the
 * "more" sheet reach the store. Each action goes through the sheet and then the reply screen
 * handled by turn, whose result is delivered back to the ticket screen. The status is then polled
 * from the store rather than read once, since the reply is sent asynchronously.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.widget.EditText;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** A ticket opens from its view with its detail and timeline, and a change made elsewhere shows at once. */
    @Test
    public void openShowsDetailAndLiveChanges() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = TicketData.customer("王五", "wangwu@example.com");
        TicketData.ticket("邮箱无法登录", customer);
        int id = TicketData.ticket("显示器闪烁", customer);
        final TicketActivity ticket = TicketData.open(main, 1, id);
        waitForText(ticket, "显示器闪烁的描述");
        assertTrue(AppDriver.texts(ticket).contains("王五"));

        // The app subscribes to this channel for the open ticket. The reply is sent only after the
        // subscription shows up, or the push could go out before anyone listens.
        final String channel = "/provider/1/ticket/" + id;
        assertTrue(AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.cometd.subscriptions().contains(channel);
            }
        }));
        TicketComment comment = new TicketComment();
        comment.content = "我在另一台设备上处理";
        comment.ticket = new Ticket();
        comment.ticket.id = id;
        // The reply goes through the app's service rather than the screen, standing for a grab
        // made on another device; the screen must show the in-progress status from the push alone.
        TicketService.getInstance().sendTicketReply("grab", comment, null);
        waitForText(ticket, "处理中");
        assertEquals("open", mServer.store.get("tickets", id).get("status").getAsString());
    }

    /** Grab, pause (a pause needs a comment), end the pause and grab-and-solve, each from the "more" sheet with a comment. */
    @Test
    public void statusChangesFromTheMoreSheet() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = TicketData.customer("王五", "wangwu@example.com");
        int first = TicketData.ticket("打印机缺粉", customer);
        int second = TicketData.ticket("投影仪无信号", customer);
        TicketActivity ticket = TicketData.open(main, 1, first);

        TicketData.action(ticket, "抢单");
        turn(ticket, "");
        assertEquals("open", mServer.store.get("tickets", first).get("status").getAsString());

        TicketData.action(ticket, "暂停工单");
        Activity turn = AppDriver.next(5000);
        // An empty pause reply is refused with a toast and the screen stays open, so the same
        // screen then takes the real reply.
        turn.findViewById(R.id.tv_common_finish).performClick();
        assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) turn.findViewById(R.id.et_ticket_turn_info)).setText("等待备件");
        turn.findViewById(R.id.tv_common_finish).performClick();
        // waitForStatus below is what confirms that the pause went through.
        AppDriver.waitFor(3000, finished(turn));
        AppDriver.deliverResult(turn, ticket);
        waitForStatus(first, "pending");

        TicketData.action(ticket, "取消暂停");
        turn(ticket, "备件已到");
        waitForStatus(first, "open");

        // The first ticket's screen is closed before the second ticket is opened from the main
        // screen.
        ticket.finish();
        ticket = TicketData.open(main, 1, second);
        TicketData.action(ticket, "抢单并处理完毕");
        AppDriver.settle(200);
        // Grab-and-solve first shows a dialog, and the option taken skips signing before the reply
        // screen opens.
        assertTrue(AppDriver.clickInDialog("不进行签字"));
        turn(ticket, "已更换信号线");
        waitForStatus(second, "solved");
        // Counts every comment in the store for both tickets. The refused empty pause reply adds
        // none, so any change to the steps above changes this number.
        assertEquals(6, mServer.store.all("ticket_comments").size());
    }

    /**
     * Needs the reply screen to be the next screen started, and fails if a different screen opens
     * instead.
     */
    private void turn(Activity ticket, String text) throws Exception {
        Activity turn = AppDriver.next(5000);
        assertEquals(TicketTurnActivity.class, turn.getClass());
        ((EditText) turn.findViewById(R.id.et_ticket_turn_info)).setText(text);
        turn.findViewById(R.id.tv_common_finish).performClick();
        assertTrue(AppDriver.waitFor(5000, finished(turn)));
        AppDriver.deliverResult(turn, ticket);
        AppDriver.settle(300);
    }

    private Callable<Boolean> finished(final Activity turn) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return turn.isFinishing();
            }
        };
    }

    /**
     * status is also the assertion message, so a timeout names the status that never came.
     */
    private void waitForStatus(final int id, final String status) throws Exception {
        assertTrue(status, AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.equals(mServer.store.get("tickets", id).get("status").getAsString());
            }
        }));
    }

    /**
     * Uses the same text wait as the new-ticket tests, so both suites poll the same way.
     */
    static void waitForText(Activity screen, String text) throws Exception {
        NewTicketTest.waitForText(screen, text);
    }
}

/*
 * Takes tickets through the management actions of the "more" sheet and checks each action in the
 * test server's store or by its toast. The setup makes a ticket to merge, a target already grabbed
 * so that it counts as the engineer's, and a quarantined ticket from a customer put on the block
 * list. The test then reopens tickets from different views as their state moves them. waitFor and
 * toast poll for up to 5000 ms, so each step runs only once the previous change has landed.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.widget.ListView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.report.ReportData;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class TicketManageTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** Star and unstar, delete and restore, merge into another ticket (which shows the merged reply; the merged one can't be restored then), release from quarantine. */
    @Test
    public void starDeleteMergeAndRelease() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = TicketData.customer("王五", "wangwu@example.com");
        int first = TicketData.ticket("无法打印", customer);
        int target = TicketData.ticket("打印队列卡住", customer);
        // The target is grabbed so that it is the engineer's open ticket, which the merge picker
        // offers.
        ReportData.act(target, "grab");
        User spammer = TicketData.customer("广告号", "ads@example.com");
        ClientService.getInstance().joinOrRevokeBlackList(String.valueOf(spammer.id), false, null);
        // The pause lets the block-list request finish, so the next ticket is made as suspended,
        // as the assertion checks.
        AppDriver.settle(500);
        final int quarantinedId = TicketData.ticket("优惠促销", spammer);
        assertEquals("suspended", status(quarantinedId));

        TicketActivity ticket = TicketData.open(main, 1, first);
        TicketData.action(ticket, "星标关注");
        toast("已添加星标关注");
        assertEquals(1, mServer.store.all("subscriptions").size());
        TicketData.action(ticket, "取消星标关注");
        toast("已取消星标关注");
        assertEquals(0, mServer.store.all("subscriptions").size());

        TicketData.action(ticket, "删除工单");
        AppDriver.settle(200);
        // Deleting needs a confirm dialog; after the click the test polls the store's deleted
        // flag.
        AppDriver.clickInDialog("删除");
        waitFor(first, true);
        TicketData.action(ticket, "撤销删除");
        AppDriver.settle(200);
        AppDriver.clickInDialog("确认");
        waitFor(first, false);

        TicketData.action(ticket, "合并到另一张工单");
        Activity merge = AppDriver.next(5000);
        ListView rows = ((NetWorkList) merge.findViewById(R.id.xlv_xlistview_list)).getListView();
        NewTicketTest.waitForText(merge, "打印队列卡住");
        // only the engineer's open and pending tickets are offered
        assertFalse(AppDriver.texts(merge).contains("优惠促销"));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object t = rows.getAdapter().getItem(i);
            if (t instanceof Ticket && "打印队列卡住".equals(((Ticket) t).subject)) {
                rows.performItemClick(null, i, 0);
            }
        }
        AppDriver.settle(200);
        AppDriver.clickInDialog("合并");
        toast("合并工单成功");
        waitFor(first, true);
        AppDriver.deliverResult(merge, ticket);
        // After the merge, the ticket screen closes itself once the picker's result arrives.
        assertTrue(ticket.isFinishing());
        // the target shows the merged ticket's reply beside its own
        ticket = TicketData.open(main, 0, target);
        NewTicketTest.waitForText(ticket, "打印队列卡住的描述");
        NewTicketTest.waitForText(ticket, "无法打印的描述");
        ticket.finish();

        // The merged ticket, now deleted, is reached from another view; its restore is refused
        // with a toast.
        ticket = TicketData.open(main, 5, first);
        TicketData.action(ticket, "撤销删除");
        AppDriver.settle(200);
        AppDriver.clickInDialog("确认");
        assertEquals("合并后删除的工单不可恢复", ShadowToast.getTextOfLatestToast());
        ticket.finish();

        // Suspended tickets are opened from their own view, and releasing one returns it to "new".
        ticket = TicketData.open(main, 4, quarantinedId);
        TicketData.action(ticket, "撤销隔离");
        AppDriver.settle(300);
        assertTrue(AppDriver.clickInDialog("确定"));
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "new".equals(status(quarantinedId));
            }
        }));
    }

    private String status(int id) {
        return mServer.store.get("tickets", id).get("status").getAsString();
    }

    private void waitFor(final int id, final boolean deleted) throws Exception {
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.store.get("tickets", id).get("deleted").getAsBoolean() == deleted;
            }
        }));
        // The pause lets the ticket screen reload so that the sheet offers the actions that fit
        // the new state.
        AppDriver.settle(500);
    }

    /**
     * This toast helper fails the test itself, with the toast text as the message.
     */
    private static void toast(final String text) throws Exception {
        assertTrue(text, AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }
}

/*
 * Creates twelve tickets, opens the tickets tab and waits for the view list to show the unclaimed
 * count. It then opens the view at position 1 and checks that its list pages ten rows at a time
 * and filters on a typed key. Everything runs under Robolectric against the StandInServer rule.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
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
public class TicketViewTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** The tickets tab lists the views with their counts; a view lists its tickets ten a page, and searches them. */
    @Test
    public void viewsListTheirTicketsPagedAndSearched() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = TicketData.customer("张三", "zhangsan@example.com");
        // Eleven numbered tickets plus one more gives 12, so the view holds one full page of 10
        // and a second page of 2.
        for (int i = 1; i <= 11; i++) {
            TicketData.ticket("打印机卡纸 " + i, customer);
        }
        TicketData.ticket("网络中断", customer);

        main.findViewById(R.id.rb_main_workorder).performClick();
        final MainActivity m = main;
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen's texts are joined by newlines, so a view's title is followed by its
                // count on the next line.
                return AppDriver.texts(m).contains("待领取的工单\n12\n");
            }
        }));
        // No ticket has been taken by anyone yet, so the my-pending view shows 0.
        assertTrue(AppDriver.texts(main).contains("我的待处理的工单\n0\n"));

        ListView viewList = ((NetWorkList) main.findViewById(R.id.xlv_ticket_view_list)).getListView();
        viewList.performItemClick(null, 1, 0);
        Activity list = AppDriver.next(5000);
        assertEquals(TicketListActivity.class, list.getClass());
        final NetWorkList tickets = list.findViewById(R.id.xlv_xlistview_list);
        waitForRows(tickets, 10);
        // The last ticket created already appears among the first 10 rows.
        assertTrue(AppDriver.texts(list).contains("网络中断"));

        tickets.getListView().setSelection(9);
        AppDriver.settle(300);
        // With row 9, the last of the first page, selected, a drag on the list must load the
        // second page, bringing the count to 12.
        AppDriver.drag(tickets, 600, 100);
        waitForRows(tickets, 12);

        ((EditText) list.findViewById(R.id.cet_ticket_list_key)).setText("网络");
        waitForRows(tickets, 1);
        assertTrue(AppDriver.texts(list).contains("网络中断"));
    }

    /**
     * Package-private and static so other tests in this package can use it; polls up to 5 s for an
     * exact adapter count.
     */
    static void waitForRows(final NetWorkList list, final int rows) throws Exception {
        assertTrue("rows: " + list.getListView().getAdapter().getCount(), AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getListView().getAdapter().getCount() == rows;
            }
        }));
    }
}

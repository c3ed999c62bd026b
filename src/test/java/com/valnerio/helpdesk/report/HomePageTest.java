/*
 * Tests the home tab's ticket state counts and pie, and the console shortcut grid. Each test logs
 * in and creates data through ReportData and ChatRoutes. It then pulls the refresh layout and
 * polls the shown counts until they change. The shortcut checks read each grid item's title and
 * count through shown, tap one shortcut at a time through tap, and compare the intent the app
 * starts with what the shortcut should open.
 */
package com.valnerio.helpdesk.report;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.client.ClientGroupListActivity;
import com.valnerio.helpdesk.client.ClientListActivity;
import com.valnerio.helpdesk.engineer.EngineerListActivity;
import com.valnerio.helpdesk.engineer.ServiceDeskListActivity;
import com.valnerio.helpdesk.entity.Shortcut;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.otherui.CommunityDynamicActivity;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.ticket.TicketListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** The home tab counts the tickets by state; a pull refreshes the counts after the tickets move on. */
    @Test
    public void ticketStateOverviewCountsTheTicketsAndPullRefreshes() throws Exception {
        // The new ticket count starts at "0" because no tickets exist before login.
        final MainActivity main = AppDriver.logIn(mServer);
        assertEquals("0", count(main, R.id.main_homepage_ticket_num_news));
        // Four tickets end in four states: grabbed becomes open, pending becomes pending, deleted
        // is deleted, and the last stays new, so each of those counts is 1 and solved and
        // suspended stay 0.
        User customer = ReportData.customer("张三", "zhangsan@example.com");
        int grabbed = ReportData.ticket("打印机卡纸", customer, null);
        int pending = ReportData.ticket("网络中断", customer, null);
        int deleted = ReportData.ticket("重复提交", customer, null);
        ReportData.ticket("邮箱满了", customer, null);
        ReportData.act(grabbed, "grab");
        ReportData.act(pending, "grab_to_pending");
        ReportData.delete(deleted);

        // The tickets were made after the home tab loaded, so only this pull brings the new
        // counts.
        AppDriver.drag(main.findViewById(R.id.sr_homepage_view_refresh), 50, 800);
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(count(main, R.id.main_homepage_ticket_num_news));
            }
        }));
        // Once the counts have arrived the refresh indicator must have stopped.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.sr_homepage_view_refresh)).isRefreshing());
        assertEquals("1", count(main, R.id.main_homepage_ticket_num_open));
        assertEquals("1", count(main, R.id.main_homepage_ticket_num_pending));
        assertEquals("1", count(main, R.id.main_homepage_ticket_num_deleted));
        assertEquals("0", count(main, R.id.main_homepage_ticket_num_solved));
        assertEquals("0", count(main, R.id.main_homepage_ticket_num_suspended));
        // the pie's slices: deleted, new, open, pending, solved, suspended
        assertEquals("1,1,1,1,0,0", ReportData.values((com.github.mikephil.charting.charts.Chart) main.findViewById(R.id.pc_homepage_view), 0));

        // a tap on the pie opens the reports
        main.findViewById(R.id.pc_homepage_view).performClick();
        // The pie's click handler starts ReportIndexActivity, which nextIntent returns.
        assertEquals(ReportIndexActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
    }

    /** Each console shortcut shows its count and opens its list with the shortcut's view or kind. */
    @Test
    public void consoleShortcutsOpenTheirLists() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = ReportData.customer("张三", "zhangsan@example.com");
        ReportData.customer("李四", "lisi@example.com");
        ReportData.ticket("打印机卡纸", customer, null);
        ReportData.ticket("网络中断", customer, null);
        // Opening a chat leaves one chat waiting, shown below as "待接入的会话 1,".
        ChatRoutes.openChat(mServer, "王五", "在吗");

        AppDriver.drag(main.findViewById(R.id.sr_homepage_view_refresh), 50, 800);
        final GridView grid = main.findViewById(R.id.gv_homepage_view);
        // The two new tickets show as "待领取的工单 2," once the pull has loaded the counts.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(grid).contains("待领取的工单 2,");
            }
        }));
        String texts = shown(grid);
        assertTrue(texts, texts.contains("所有客户 3,") && texts.contains("客服 1,") && texts.contains("我的待处理的工单 0,")
                && texts.contains("待接入的会话 1,"));
        // the dashboard and closed chats are not shown
        assertTrue(texts, !texts.contains("仪表盘") && !texts.contains("已结束的会话"));

        Intent view = tap(grid, "待领取的工单");
        assertEquals(TicketListActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("待领取的工单", view.getStringExtra("viewTitle"));
        assertEquals("VIEW_TITLE_TICKET_NEW", view.getStringExtra("viewType"));
        // The view id passed on must be that of the second entry in the store's views.
        assertEquals(String.valueOf(mServer.store.all("views").get(1).get("id").getAsInt()), view.getStringExtra("viewId"));
        Intent clients = tap(grid, "所有客户");
        assertEquals(ClientListActivity.class.getName(), clients.getComponent().getClassName());
        assertEquals("user_all", clients.getStringExtra("viewType"));
        assertEquals("所有客户", clients.getStringExtra("viewTitle"));
        assertEquals("user_blacklist", tap(grid, "黑名单").getStringExtra("viewType"));
        assertEquals(ClientGroupListActivity.class.getName(), tap(grid, "客户组").getComponent().getClassName());
        assertEquals(EngineerListActivity.class.getName(), tap(grid, "客服").getComponent().getClassName());
        assertEquals(ServiceDeskListActivity.class.getName(), tap(grid, "客服组").getComponent().getClassName());
        Intent community = tap(grid, "社区动态");
        assertEquals(CommunityDynamicActivity.class.getName(), community.getComponent().getClassName());
        assertEquals("社区动态", community.getStringExtra("viewTitle"));
        // the waiting chats are on the chat tab
        assertEquals(null, tap(grid, "待接入的会话"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main_navi_bar)).getCurrentItem());
    }

    private static String count(MainActivity main, int id) {
        // The count views hold their number as text, so tests compare strings such as "1".
        return ((android.widget.TextView) main.findViewById(id)).getText().toString();
    }

    /** The shortcuts as the grid's items show them: "title count," each. */
    private static String shown(GridView grid) {
        // The trailing comma after each count keeps a check such as "待领取的工单 2," from matching
        // "待领取的工单 20,".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh item view, so the texts come from
            // the adapter's current data and not from views already on screen.
            View item = grid.getAdapter().getView(i, null, grid);
            s.append(((android.widget.TextView) item.findViewById(R.id.tv_gv_title)).getText()).append(' ')
                    .append(((android.widget.TextView) item.findViewById(R.id.tv_gv_count)).getText()).append(',');
        }
        return s.toString();
    }

    /** Taps the grid's shortcut of that name and returns the intent the app starts. */
    private static Intent tap(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Shortcuts are matched by the name on the adapter's item, not by the text shown.
            if (name.equals(((Shortcut) grid.getAdapter().getItem(i)).name)) {
                View item = grid.getAdapter().getView(i, null, grid);
                // Clicks with the item's view, its position and id i, as a user's tap would, and
                // then returns the intent the click started.
                grid.performItemClick(item, i, i);
                return AppDriver.nextIntent();
            }
        }
        // A name absent from the grid fails the test here instead of returning null, so null from
        // tap means a found shortcut that started nothing.
        throw new AssertionError("no shortcut " + name);
    }
}

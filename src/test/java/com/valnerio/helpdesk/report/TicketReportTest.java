/*
 * Seeds four tickets, three on the default desk and one urgent on a second desk, and moves two of
 * them through engineer actions before opening the ticket report. The expected chart strings
 * follow from that seed: each ticket's state, priority and desk. It then checks that the desk
 * filter narrows the charts. It also checks that a start after the end is refused with a toast
 * while the picker stays open, and that switching to today keeps the desk filter.
 */
package com.valnerio.helpdesk.report;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.datetimeview.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketReportTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /**
     * 管理 报表 → 工单统计 charts the tickets of the last seven days; a service desk filter narrows them, and the
     * date range screen refuses a start after the end before it takes today.
     */
    @Test
    public void ticketReportChartsTheTicketsOfTheRangeAndFilter() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = ReportData.customer("张三", "zhangsan@example.com");
        int second = ReportData.desk("二线支持");
        int solved = ReportData.ticket("打印机卡纸", customer, "high");
        int pending = ReportData.ticket("网络中断", customer, "high");
        ReportData.ticket("邮箱满了", customer, "low");
        ReportData.ticket("服务器宕机", customer, "urgent", second);
        // grab must come before solved; the solved ticket and the one grabbed to pending are the
        // two taken up.
        ReportData.act(solved, "grab");
        ReportData.act(solved, "solved");
        ReportData.act(pending, "grab_to_pending");

        main.findViewById(R.id.rb_main_manage).performClick();
        AppDriver.settle(300);
        main.findViewById(R.id.rl_manage_report).performClick();
        Activity index = AppDriver.next(5000);
        assertEquals(ReportIndexActivity.class, index.getClass());
        index.findViewById(R.id.tv_report_ticket).performClick();
        Activity report = AppDriver.next(5000);
        assertEquals(TicketReportActivity.class, report.getClass());
        assertEquals("最近7天", ((TextView) report.findViewById(R.id.tv_common_title)).getText().toString());

        // new, solved and deleted tickets of each day (today last)
        ReportData.waitForValues(report, 0, 0, "0,0,0,0,0,0,4");
        ReportData.waitForValues(report, 0, 1, "0,0,0,0,0,0,1");
        ReportData.waitForValues(report, 0, 2, "0,0,0,0,0,0,0");
        // response and solve times: the two taken up and the one solved, all within a minute
        ReportData.waitForValues(report, 1, 0, "2,0,0,0,0,0,0,0,0,0,0,0");
        ReportData.waitForValues(report, 2, 0, "1,0,0,0,0,0,0,0,0,0,0,0");
        // priorities 低, 普通, 高, 紧急; the one channel; the hour made; no service catalog
        ReportData.waitForValues(report, 3, 0, "1,0,2,1");
        ReportData.waitForValues(report, 4, 0, "4");
        // The expected hours are counted from the store's own createdAt values, so the test passes
        // at any hour it runs.
        ReportData.waitForValues(report, 5, 0, ReportData.hours(mServer.store, "tickets"));
        ReportData.waitForValues(report, 6, 0, "");

        report.findViewById(R.id.iv_report_filter).performClick();
        assertTrue(AppDriver.clickInDialog("二线支持"));
        // Only the urgent ticket sits on the second desk, giving one new ticket today and only the
        // urgent bucket filled.
        ReportData.waitForValues(report, 0, 0, "0,0,0,0,0,0,1");
        ReportData.waitForValues(report, 3, 0, "0,0,0,1");

        report.findViewById(R.id.ll_common_filter_time).performClick();
        Activity range = AppDriver.next(5000);
        assertEquals(ReportFilterTimeActivity.class, range.getClass());
        range.findViewById(R.id.rb_report_filter_customize).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView beginYear = picker.findViewById(R.id.tv_cf_data1).findViewById(R.id.year);
        // Moves the begin year one past its current value, which puts the start after the end.
        beginYear.setCurrentItem(beginYear.getCurrentItem() + 1);
        picker.findViewById(R.id.tv_cf_confirm).performClick();
        AppDriver.settle(200);
        assertEquals("结束时间不能在开始时间之前", ShadowToast.getTextOfLatestToast());
        // The refused picker stays open and is cancelled before another range is chosen.
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.tv_cf_cancel).performClick();
        range.findViewById(R.id.rb_report_filter_today).performClick();
        range.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(range, report);
        assertEquals("今天", ((TextView) report.findViewById(R.id.tv_common_title)).getText().toString());
        // A single value for today; it is 1 rather than 4 because the second-desk filter still
        // applies.
        ReportData.waitForValues(report, 0, 0, "1");
    }
}

/*
 * Drives the engineer performance report from the manage tab and checks its chart values, first
 * for all desks and then for the second desk picked in the filter dialog.
 */
package com.valnerio.helpdesk.report;

import android.app.Activity;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EngineerReportTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** 管理 报表 → 客服绩效 charts the tickets taken up and solved, for all desks and for one. */
    @Test
    public void engineerReportChartsTheTicketsTakenAndSolved() throws Exception {
        // Four tickets are created, three on the default desk and other on the second one; only
        // three get an act, so "邮箱满了" stays untouched.
        MainActivity main = AppDriver.logIn(mServer);
        User customer = ReportData.customer("张三", "zhangsan@example.com");
        int second = ReportData.desk("二线支持");
        int solved = ReportData.ticket("打印机卡纸", customer, null);
        int pending = ReportData.ticket("网络中断", customer, null);
        int other = ReportData.ticket("服务器宕机", customer, null, second);
        ReportData.ticket("邮箱满了", customer, null);
        ReportData.act(solved, "grab");
        ReportData.act(solved, "solved");
        ReportData.act(pending, "grab_to_pending");
        ReportData.act(other, "grab");

        main.findViewById(R.id.rb_main_manage).performClick();
        AppDriver.settle(300);
        main.findViewById(R.id.rl_manage_report).performClick();
        Activity index = AppDriver.next(5000);
        index.findViewById(R.id.tv_report_engineer).performClick();
        Activity report = AppDriver.next(5000);
        assertEquals(EngineerReportActivity.class, report.getClass());

        // tickets taken up each day (today last), by the desks and by the engineer; response minutes; working minutes
        ReportData.waitForValues(report, 0, 0, "0,0,0,0,0,0,3");
        // The engineer's own series stays at zero here even though three tickets were taken up on
        // the desks.
        ReportData.waitForValues(report, 0, 1, "0,0,0,0,0,0,0");
        // Three take-ups (grab, grab_to_pending, grab) on today's date give a 3 in the last slot
        // of this series.
        ReportData.waitForValues(report, 1, 0, "0,0,0,0,0,0,3");
        ReportData.waitForValues(report, 2, 0, "0,0,0,0,0,0,0");

        // The filter icon opens a dialog, and clickInDialog returns true only when it finds and
        // clicks the "二线支持" entry.
        report.findViewById(R.id.iv_report_filter).performClick();
        assertTrue(AppDriver.clickInDialog("二线支持"));
        // Filtered to the second desk, only other, grabbed once, is counted.
        ReportData.waitForValues(report, 0, 0, "0,0,0,0,0,0,1");
        ReportData.waitForValues(report, 1, 0, "0,0,0,0,0,0,1");
        // the engineer solved nothing on the second desk
        ReportData.waitForValues(report, 2, 0, "");
    }
}

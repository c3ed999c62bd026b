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

@RunWith(RobolectricTestRunner.class)
public class ClientReportTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** 管理 报表 → 客户统计 charts the new clients and groups and the evaluations of the solved tickets. */
    @Test
    public void clientReportChartsClientsGroupsAndEvaluations() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User zhang = ReportData.customer("张三", "zhangsan@example.com");
        User li = ReportData.customer("李四", "lisi@example.com");
        ReportData.clientGroup("VIP客户");
        int good = ReportData.ticket("打印机卡纸", zhang, null);
        int poor = ReportData.ticket("网络中断", li, null);
        for (int id : new int[]{good, poor}) {
            ReportData.act(id, "grab");
            ReportData.act(id, "solved");
        }
        ReportData.evaluate(good, "5");
        ReportData.evaluate(poor, "2");

        main.findViewById(R.id.rb_main_manage).performClick();
        AppDriver.settle(300);
        main.findViewById(R.id.rl_manage_report).performClick();
        Activity index = AppDriver.next(5000);
        index.findViewById(R.id.tv_report_client).performClick();
        Activity report = AppDriver.next(5000);
        assertEquals(ClientReportActivity.class, report.getClass());

        // new clients of each day (today last); evaluations and their average score
        ReportData.waitForValues(report, 0, 0, "0,0,0,0,0,0,2");
        ReportData.waitForValues(report, 1, 0, "0,0,0,0,0,0,2");
        ReportData.waitForValues(report, 1, 1, "0,0,0,0,0,0,3.5");
        // new client groups; their evaluations and scores
        ReportData.waitForValues(report, 2, 0, "0,0,0,0,0,0,1");
        ReportData.waitForValues(report, 3, 1, "0,0,0,0,0,0,3.5");
        // satisfaction: the average score of 5, and both solved tickets evaluated
        ReportData.waitForValues(report, 4, 0, "3.5,1.5");
        ReportData.waitForValues(report, 5, 0, "100,0");
    }
}

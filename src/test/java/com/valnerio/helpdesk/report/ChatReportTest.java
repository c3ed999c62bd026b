package com.valnerio.helpdesk.report;

import android.app.Activity;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatReportTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** The home pie → 实时会话统计 charts the chats customers asked for and the engineer took, answered and ended. */
    @Test
    public void chatReportChartsTheChatsOfTheRange() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        int answered = ChatRoutes.openChat(mServer, "王五", "打印机不能用");
        int taken = ChatRoutes.openChat(mServer, "赵六", "网络很慢");
        ChatRoutes.openChat(mServer, "孙七", "在吗");
        ReportData.chat(answered, "请重启一下打印机", 1, true);
        ReportData.chat(taken, null, null, false);

        main.findViewById(R.id.pc_homepage_view).performClick();
        Activity index = AppDriver.next(5000);
        assertEquals(ReportIndexActivity.class, index.getClass());
        index.findViewById(R.id.tv_report_chat).performClick();
        Activity report = AppDriver.next(5000);
        assertEquals(ChatReportActivity.class, report.getClass());

        // asked, taken and answered chats of each day (today last)
        ReportData.waitForValues(report, 0, 0, "0,0,0,0,0,0,3");
        ReportData.waitForValues(report, 0, 1, "0,0,0,0,0,0,2");
        ReportData.waitForValues(report, 0, 2, "0,0,0,0,0,0,1");
        // quality: no score and no evaluation; one chat of three ended, without a ticket
        ReportData.waitForValues(report, 1, 0, "0,5");
        ReportData.waitForValues(report, 2, 0, "0,100");
        ReportData.waitForValues(report, 3, 0, "33.33,66.67");
        ReportData.waitForValues(report, 4, 0, "33.33,66.67");
        // response times (both taken within 15 s), the ended one within 5 minutes
        ReportData.waitForValues(report, 5, 0, "2,0,0,0,0");
        ReportData.waitForValues(report, 6, 0, "1,0,0,0,0");
        // the one channel, the hours asked, the one service catalog
        ReportData.waitForValues(report, 7, 0, "3");
        ReportData.waitForValues(report, 8, 0, ReportData.hours(mServer.store, "chats"));
        ReportData.waitForValues(report, 9, 0, "1");
    }
}

/*
 * Drives the report screens under Robolectric against mServer. Two tickets are created today, the
 * ticket report is opened from the manage tab, and a custom range starting yesterday is chosen. It
 * checks that the ticket report redraws for that range. It also checks that the chat report,
 * opened afterwards from the same index screen, starts with the same range title and two-day
 * charts.
 */
package com.valnerio.helpdesk.report;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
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

import java.util.Calendar;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportRangeTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /**
     * A custom range (yesterday to today) charts those two days, and the other report screens share it; a screen
     * whose range holds no data shows zero lines and empty charts.
     */
    @Test
    public void customRangeIsChartedAndSharedByTheReports() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = ReportData.customer("张三", "zhangsan@example.com");
        ReportData.ticket("打印机卡纸", customer, null);
        ReportData.ticket("网络中断", customer, null);

        main.findViewById(R.id.rb_main_manage).performClick();
        AppDriver.settle(300);
        main.findViewById(R.id.rl_manage_report).performClick();
        Activity index = AppDriver.next(5000);
        index.findViewById(R.id.tv_report_ticket).performClick();
        Activity report = AppDriver.next(5000);
        // The default range is the last seven days with today last, so both new tickets land in
        // the seventh value.
        ReportData.waitForValues(report, 0, 0, "0,0,0,0,0,0,2");

        report.findViewById(R.id.ll_common_filter_time).performClick();
        Activity range = AppDriver.next(5000);
        range.findViewById(R.id.rb_report_filter_customize).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The begin wheels are set by index from yesterday's date: Calendar.MONTH is used as is,
        // since it counts from 0, and the day index is the day of month minus 1.
        View begin = picker.findViewById(R.id.tv_cf_data1);
        ((WheelView) begin.findViewById(R.id.year)).setCurrentItem(yesterday.get(Calendar.YEAR) - 2017);
        ((WheelView) begin.findViewById(R.id.month)).setCurrentItem(yesterday.get(Calendar.MONTH));
        ((WheelView) begin.findViewById(R.id.day)).setCurrentItem(yesterday.get(Calendar.DAY_OF_MONTH) - 1);
        picker.findViewById(R.id.tv_cf_confirm).performClick();
        range.findViewById(R.id.tv_common_finish).performClick();
        // The chosen range reaches the report only once the range screen's result is handed to it
        // here.
        AppDriver.deliverResult(range, report);
        assertEquals("自定义时间", title(report));
        // Two days in the range give two values: none yesterday and both tickets today.
        ReportData.waitForValues(report, 0, 0, "0,2");

        index.findViewById(R.id.tv_report_chat).performClick();
        Activity chats = AppDriver.next(5000);
        assertEquals(ChatReportActivity.class, chats.getClass());
        assertEquals("自定义时间", title(chats));
        // No chat was made, so the chat report's first data set is zero for both days.
        ReportData.waitForValues(chats, 0, 0, "0,0");
        // no channel, hour or catalog to chart
        ReportData.waitForValues(chats, 7, 0, "");
        ReportData.waitForValues(chats, 8, 0, "");
        ReportData.waitForValues(chats, 9, 0, "");
    }

    /**
     * Reads the header title, which names the range in effect.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_common_title)).getText().toString();
    }
}

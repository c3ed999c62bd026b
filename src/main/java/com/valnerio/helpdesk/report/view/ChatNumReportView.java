/*
 * Plots three daily count series over the date list held statically in BaseReportActivity. onEvent
 * stores the event payload and calls refreshData, which walks dateListInfo in order, finds each
 * date's item and adds one point per series at that date's index. onCallBack turns the tapped
 * index back into a date from dateListInfo and searches the stored list again for the marker text.
 * dateListInfo must be filled before the event arrives and should stay the same until the marker
 * is used, or the marker describes a different date.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportChatNumber;
import com.valnerio.helpdesk.report.BaseReportActivity;
import com.valnerio.helpdesk.widget.ReportMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话数量趋势
 */
public class ChatNumReportView extends BaseReportView implements ReportMarkerView.CallBack {
    private LineChart mChart;
    private ReportMarkerView markerView;
    /**
     * Last payload from onEvent; both refreshData and onCallBack read it.
     */
    private List<ReportChatNumber> reportChatNumberList;


    /**
     * Arguments stay empty; data comes only through onEvent.
     */
    public static ChatNumReportView newInstance() {

        Bundle args = new Bundle();

        ChatNumReportView fragment = new ChatNumReportView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.report_line_chart_view;
    }

    @Override
    protected void initView(View view) {
        mChart = view.findViewById(R.id.report_line_chart);
        mChart.getDescription().setEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setScaleEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setNoDataText("无数据");
        // x-axis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);//x轴显示几个值
        /**
         *  y轴
         */
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Placeholder ceiling; refreshData overwrites it from the counts.
        leftAxis.setAxisMaximum(200f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        mChart.getAxisRight().setEnabled(false);
        //设置线性
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);
    }

    @Override
    protected void getData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        // Only events of type 40030 are handled; the cast expects obj to be a List of
        // ReportChatNumber.
        if (event.type == 40030) {
            reportChatNumberList = (List<ReportChatNumber>) event.obj;
            refreshData();
        }
    }

    private void refreshData() {
        // A null or empty list clears the chart so the no-data text shows.
        if (reportChatNumberList == null || reportChatNumberList.size() == 0) {
            mChart.clear();
            return;
        }
        // The inherited formatter is assigned again on every refresh, before the entries are
        // built.
        mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
        mChart.getXAxis().setAxisMinimum(0f);
        ArrayList<Entry> mListEntrys = new ArrayList<>();
        ArrayList<Entry> mListEntrys1 = new ArrayList<>();
        ArrayList<Entry> mListEntrys2 = new ArrayList<>();
        int count, count1, count2;
        int MaxValue = 0;
        // The x index i is the position in dateListInfo. Dates with no matching item get 0 in all
        // three series, and the first item with a matching day wins.
        for (int i = 0; i < BaseReportActivity.dateListInfo.size(); i++) {
            String name = BaseReportActivity.dateListInfo.get(i);
            count = 0;
            count1 = 0;
            count2 = 0;
            for (int k = 0; k < reportChatNumberList.size(); k++) {
                if (name.equals(reportChatNumberList.get(k).day)) {
                    count = reportChatNumberList.get(k).requestCount;
                    count1 = reportChatNumberList.get(k).realResponseCount;
                    count2 = reportChatNumberList.get(k).responseCount;
                    break;
                }
            }
            // MaxValue tracks the largest of all three counts across every date, so the shared
            // y-axis fits the highest line.
            if (count > MaxValue) {
                MaxValue = count;
            }
            if (count1 > MaxValue) {
                MaxValue = count1;
            }
            if (count2 > MaxValue) {
                MaxValue = count2;
            }
            // mListEntrys takes requestCount, mListEntrys1 takes responseCount and mListEntrys2
            // takes realResponseCount, matching the data set labels below and the order used in
            // the marker text.
            mListEntrys.add(new Entry(i, count));
            mListEntrys1.add(new Entry(i, count2));
            mListEntrys2.add(new Entry(i, count1));
        }
        // The ceiling is the peak plus a fixed 10, e.g. a peak of 42 gives 52. With no counts at
        // all it falls back to 30.
        float Max = 10f;
        if (MaxValue != 0) {
            Max = MaxValue + Max;
        } else {
            Max = 30;
        }
        mChart.getAxisLeft().setAxisMaximum(Max);
        LineDataSet set, set1, set2;
        // The reuse branch reads data sets 0, 1 and 2, which exist because the else branch always
        // adds all three together.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(1);
            set2 = (LineDataSet) mChart.getData().getDataSetByIndex(2);
            set.setValues(mListEntrys);
            set1.setValues(mListEntrys1);
            set2.setValues(mListEntrys2);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            //设置折线1
            set = makeLineDataSet(mListEntrys, "请求", R.color.ticket_quality_sla_1);
            //设置折线2
            set1 = makeLineDataSet(mListEntrys1, "接通", R.color.closed);
            //设置折线3
            set2 = makeLineDataSet(mListEntrys2, "响应", R.color.suspended);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set); // add the datasets
            dataSets.add(set1);
            dataSets.add(set2);
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // set data
            mChart.setData(data);
            // The callback is registered only when the data is first created.
            markerView.setCallBack(this);
        }
        mChart.invalidate();
        mChart.fitScreen();
    }

    /**
     * Shared styling for the three lines: the same colour resource for the line and its point
     * circles, and value labels hidden.
     */
    private LineDataSet makeLineDataSet(ArrayList<Entry> values, String label, int colorId) {
        LineDataSet set = new LineDataSet(values, label);
        set.setLineWidth(1f);
        set.setCircleRadius(1.5f);
        set.setColor(EweiDeskInfo.getResources().getColor(colorId));
        set.setCircleColor(EweiDeskInfo.getResources().getColor(colorId));
        set.setDrawValues(false);
        return set;
    }

    /**
     * 图表点击回调
     */
    @Override
    public void onCallBack(float x, String value) {
        // x is truncated to a date index; an index past the end of dateListInfo returns early and
        // leaves the marker text as it was.
        int index = (int) x;
        if (index >= BaseReportActivity.dateListInfo.size()) {
            return;
        }
        String name = BaseReportActivity.dateListInfo.get(index);
        int count = 0, count1 = 0, count2 = 0;
        if (reportChatNumberList != null && reportChatNumberList.size() > 0) {
            for (int i = 0; i < reportChatNumberList.size(); i++) {
                if (name.equals(reportChatNumberList.get(i).day)) {
                    count = reportChatNumberList.get(i).requestCount;
                    count1 = reportChatNumberList.get(i).realResponseCount;
                    count2 = reportChatNumberList.get(i).responseCount;
                    break;
                }
            }
        }
        // count2 (responseCount) is shown before count1 (realResponseCount), in the same order as
        // the second and third series.
        String content = "会话时间：" + name + "\n会话请求：" + count + "\n接通数量：" + count2 + "\n响应数量：" + count1;
        markerView.getTvContent().setText(content);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

/*
 * Plots one line of counts per date from a List<ReportRequestTime> delivered by an EventBus event.
 * onEvent stores the list and calls refreshData. refreshData matches items by name against the
 * shared BaseReportActivity.dateListInfo, so each date's position becomes its x value, and it
 * scales the values down when the peak is large. initView must already have built the chart and
 * marker. onCallBack fills the marker text for a selected point from the stored list.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportRequestTime;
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

public class ClientNumReportView extends BaseReportView implements ReportMarkerView.CallBack {
    private LineDataSet mLdsDataSet;
    private ArrayList<Entry> entryData = new ArrayList<>();
    private LineChart mChart;
    /**
     * Last list received; null until the first matching event. Its values stay raw, and only the
     * chart entries are scaled.
     */
    private List<ReportRequestTime> reportRequestTimeList;
    private ReportMarkerView markerView;

    public static ClientNumReportView newInstance(){
        ClientNumReportView clientNumReportView = new ClientNumReportView();
        Bundle args = new Bundle();
        clientNumReportView.setArguments(args);
        return clientNumReportView;
    }

    /**
     * Runs on the main thread. Only this event type is handled, and the unchecked cast assumes obj
     * is a list of ReportRequestTime.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        if (event.type == 40043) {
            reportRequestTimeList = (List<ReportRequestTime>) event.obj;

            refreshData();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.report_line_chart_view;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    protected void initView(View view) {
        mChart = (LineChart) view.findViewById(R.id.report_line_chart);

        mChart.getDescription().setEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setScaleEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setNoDataText("无数据");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMaximum(200f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        // A single series is drawn against the left axis, so the right axis is hidden.
        mChart.getAxisRight().setEnabled(false);

        Legend legend = mChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);

        markerView = new ReportMarkerView(getActivity()); // context
        markerView.setChartView(mChart); // For bounds control
        mChart.setMarker(markerView); // Set the marker to the chart
    }

    private void refreshData() {
        // A missing or empty list clears the chart so its no-data text shows.
        if (reportRequestTimeList == null || reportRequestTimeList.size() == 0) {
            mChart.clear();
            return;
        }

        mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
        mChart.getXAxis().setAxisMinimum(0);

        entryData.clear();
        boolean mAreaMillion = false; // 数量单位是否超过万
        // Starts at -1, so any non-negative value replaces it. The list is known to be non-empty
        // at this point.
        int maxValue = -1;
        for (ReportRequestTime data : reportRequestTimeList) {
            if (data.value > maxValue) {
                maxValue = data.value;
            }
        }
        // A peak strictly above 10000 switches the divisor to 1000; a peak of exactly 10000 stays
        // unscaled.
        if (maxValue > 10000) {
            mAreaMillion = true;
        } else {
            mAreaMillion = false;
        }
        int mDivisionUnit = 1;
        if (mAreaMillion) {
            mDivisionUnit = 1000;
        }
        // Builds one entry per date in dateListInfo, in order, with x = i. A date with no item of
        // the same name plots 0.
        for (int i = 0; i < BaseReportActivity.dateListInfo.size(); i++) {
            String s = BaseReportActivity.dateListInfo.get(i);
            int value = 0;
            for (int j = 0; j < reportRequestTimeList.size(); j++) {
                if (s.equals(reportRequestTimeList.get(j).name)) {
                    // Integer division drops the remainder: with the divisor 1000, a value of
                    // 12345 is plotted as 12.
                    value = reportRequestTimeList.get(j).value / mDivisionUnit;
                    break;
                }
            }
            entryData.add(new Entry(i, value));
        }

        // The single series is dataset index 0. On later refreshes its values are swapped and the
        // chart recomputes its bounds instead of rebuilding the styled dataset.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            mLdsDataSet = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            mLdsDataSet.setValues(entryData);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            mLdsDataSet = new LineDataSet(entryData, "数量");
            mLdsDataSet.setColor(EweiDeskInfo.getResources().getColor(R.color.sla_green));
            mLdsDataSet.setLineWidth(1f);
            mLdsDataSet.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.sla_green));
            mLdsDataSet.setCircleRadius(1.5f);
            mLdsDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            mLdsDataSet.setDrawValues(false);
            mLdsDataSet.setDrawFilled(false);
            mLdsDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(mLdsDataSet);

            // create a data object with the datasets
            LineData lineData = new LineData(dataSets);
            // set data
            mChart.setData(lineData);
            // The marker callback is set only when the data is first built.
            markerView.setCallBack(this);
        }

        // The axis top is the peak of the plotted, possibly divided, values plus a fifth, so a
        // peak of 12 gives 14.4. An all-zero series falls back to 30.
        float maxDate = 0;
        if (mLdsDataSet.getYMax() != 0) {
            maxDate = mLdsDataSet.getYMax() + (mLdsDataSet.getYMax() / 5f);
        } else {
            maxDate = 30;
        }
        mChart.getAxisLeft().setAxisMaximum(maxDate);
        // The same flag that chose the divisor is passed to the base view's y-axis formatter, so
        // the labels are built knowing whether values were divided by 1000.
        mChart.getAxisLeft().setValueFormatter(getAxisYNumberValueFormatter(mAreaMillion));

        // Redraws and resets any zoom or pan so the whole date range fits.
        mChart.invalidate();
        mChart.fitScreen();
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onCallBack(float x, String date) {
        // Truncating x gives the position in dateListInfo that was used as x when the entries were
        // built.
        int index = (int) x;
        // The marker looks up the date in dateListInfo, matches it by name in
        // reportRequestTimeList, and shows the raw unscaled value, or 0 when no item matches.
        if (reportRequestTimeList == null || index >= BaseReportActivity.dateListInfo.size()) {
            return;
        }
        String s = BaseReportActivity.dateListInfo.get(index);
        int value = 0;
        for (int j = 0; j < reportRequestTimeList.size(); j++) {
            if (s.equals(reportRequestTimeList.get(j).name)) {
                value = reportRequestTimeList.get(j).value;
                break;
            }
        }
        markerView.getTvContent().setText("时间："+s+"\n人数："+value);
    }
}

/*
 * Draws response speed per date as a line and grab counts per date as bars in one combined chart,
 * filled from an EventBus event. onEvent stores the list and calls refreshData. refreshData finds
 * the largest average response time and gets a divisor for it from doAnalysisTimeData. It scales
 * each date's time by that divisor for the right axis, and the same divisor drives the right axis
 * label formatter. Both data sets are then wrapped in a fresh CombinedData on every refresh.
 * onCallBack looks the tapped date up again and shows the unscaled minutes in the marker.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportResponse;
import com.valnerio.helpdesk.report.BaseReportActivity;
import com.valnerio.helpdesk.widget.ReportMarkerView;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EngineerSpeedReportView extends BaseReportView implements ReportMarkerView.CallBack {

    private CombinedChart mChart;
    /**
     * Line of scaled response times on the right axis.
     */
    private LineDataSet mLdsResponse;
    /**
     * Bars of grab counts on the left axis.
     */
    private BarDataSet mDbsGrab;
    private ArrayList<Entry> entryResponse = new ArrayList<>();
    private ArrayList<BarEntry> entrieGrab = new ArrayList<>();
    /**
     * Last list received from the event; read again by onCallBack.
     */
    private List<ReportResponse> reportResponses;
    private ReportMarkerView markerView;

    public static EngineerSpeedReportView newInstance() {
        EngineerSpeedReportView engineerSpeedReportView = new EngineerSpeedReportView();
        engineerSpeedReportView.setArguments(new Bundle());
        return engineerSpeedReportView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        switch (event.type) {
            // Only events of type 4002 carry a list of ReportResponse.
            case 4002:
                reportResponses = (List<ReportResponse>) event.obj;
                refreshData();
                break;
        }
    }

    private void refreshData() {
        if (reportResponses == null||reportResponses.size()==0) {
            mChart.clear();
            return;
        }
        mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
        mChart.getXAxis().setAxisMinimum(0);
        entryResponse.clear();
        entrieGrab.clear();
        // Starts at -1 so any non-negative value replaces it. With the list already checked as
        // non-empty, the result is the largest averageResponseMinutes.
        int mostLargeMinutes = -1;
        for (ReportResponse r : reportResponses) {
            if (r.averageResponseMinutes > mostLargeMinutes) {
                mostLargeMinutes = r.averageResponseMinutes;
            }
        }
        final int mostLargeTime = doAnalysisTimeData(mostLargeMinutes);
        for (int j = 0; j < BaseReportActivity.dateListInfo.size(); j++) {
            int time = 0, num = 0;
            final String date = BaseReportActivity.dateListInfo.get(j);
            for (int i = 0; i < reportResponses.size(); i++) {
                if (date.equals(reportResponses.get(i).days)) {
                    // Integer division drops the remainder, so the line holds whole units of the
                    // divisor. For example, a divisor of 60 turns 90 into 1. Dates without a
                    // matching entry stay at 0.
                    time = reportResponses.get(i).averageResponseMinutes / mostLargeTime;
                    num =  reportResponses.get(i).grabCount;
                    break;
                }
            }
            entryResponse.add(new Entry(j, time));
            entrieGrab.add(new BarEntry(j, num));
        }
        // On later refreshes the existing sets are reused with new values. Either way, both sets
        // are wrapped again below.
        if (mChart.getData() != null &&
                ((CombinedData) mChart.getData()).getDataSetCount() > 0) {
            mLdsResponse = (LineDataSet) mChart.getCombinedData().getLineData().getDataSetByIndex(0);
            mLdsResponse.setValues(entryResponse);

            mDbsGrab = (BarDataSet) mChart.getCombinedData().getBarData().getDataSetByIndex(0);
            mDbsGrab.setValues(entrieGrab);

            ((CombinedData) mChart.getData()).notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            mLdsResponse = new LineDataSet(entryResponse, "速度");
            mLdsResponse.setColor(EweiDeskInfo.getResources().getColor(R.color.sla_yellow));
            mLdsResponse.setLineWidth(1f);
            mLdsResponse.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.sla_yellow));
            mLdsResponse.setCircleRadius(1.5f);
            mLdsResponse.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            mLdsResponse.setDrawValues(false);
            mLdsResponse.setAxisDependency(YAxis.AxisDependency.RIGHT);

            mDbsGrab = new BarDataSet(entrieGrab, "次数");
            mDbsGrab.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
            mDbsGrab.setDrawValues(false);
            mDbsGrab.setAxisDependency(YAxis.AxisDependency.LEFT);
            // Registered only when the sets are first built.
            markerView.setCallBack(this);
        }
        // Adds one eighth of headroom, e.g. a peak of 16 gives an axis top of 18. All-zero times
        // fall back to 30.
        final float yMax_velocity = mLdsResponse.getYMax() != 0 ? mLdsResponse.getYMax() + mLdsResponse.getYMax() / 8f : 30;
        mChart.getAxisRight().setAxisMaximum(yMax_velocity);
        // Without any grab counts the left axis follows the right axis maximum
        final float yMax_num = mDbsGrab.getYMax() != 0 ? mDbsGrab.getYMax() + mDbsGrab.getYMax() / 8f : yMax_velocity;
        mChart.getAxisLeft().setAxisMaximum(yMax_num);

        // A new CombinedData is set every time. On the first refresh this is the only place the
        // new sets reach the chart.
        CombinedData data = new CombinedData();
        LineData lineData = new LineData(mLdsResponse);
        data.setData(lineData);

        BarData barData = new BarData(mDbsGrab);
        data.setData(barData);
        mChart.setData(data);
        // The quarter-unit past the last x leaves room beyond the final entry.
        mChart.getXAxis().setAxisMaximum(data.getXMax() + 0.25f);
        // The formatter gets the same divisor used to scale the line, so the labels agree with the
        // scaled values.
        mChart.getAxisRight().setValueFormatter(getAxisYTimeValueFormatter(mostLargeTime));
        ((CombinedData) mChart.getData()).notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
        mChart.fitScreen();
    }

    @Override
    protected void initView(View view) {
        mChart = view.findViewById(R.id.report_combined_chart);
        mChart.getDescription().setEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setNoDataText("无数据");
        // Bars are drawn first, so the line stays visible on top of them.
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        Legend l = mChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setLabelCount(7);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(7);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.report_combined_chart_view;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void onCallBack(float v, String s) {
        // v is the x value of the tapped entry, i.e. the index into the date list set in
        // refreshData.
        int index = (int) v;
        if (index >= BaseReportActivity.dateListInfo.size()) {
            return;
        }
        int time = 0, num = 0;
        final String date = BaseReportActivity.dateListInfo.get(index);
        if (reportResponses != null&&reportResponses.size()!=0){
            for (int i = 0; i < reportResponses.size(); i++) {
                if (date.equals(reportResponses.get(i).days)) {
                    // Raw minutes, not divided by the axis divisor, so the marker shows the time
                    // with a minutes suffix.
                    time = reportResponses.get(i).averageResponseMinutes;
                    num = reportResponses.get(i).grabCount;
                    break;
                }
            }
        }
        markerView.getTvContent().setText("日期时间：" + date + "\n" +
                "抢单数量：" + num +"\n" +
                "平均时间：" + time +"分");
    }
}

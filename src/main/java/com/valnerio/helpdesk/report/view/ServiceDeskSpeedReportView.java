/*
 * Draws a combined chart per day, with grab counts as bars on the left axis and average response
 * minutes as a line on the right axis. It is filled when an EventBus notification of type 4001
 * delivers ReportResponse records. Each date in BaseReportActivity.dateListInfo becomes an x
 * index, and a day without a record gets 0 in both series. Response minutes are divided by a scale
 * from doAnalysisTimeData and labelled by a formatter built from that same scale, while counts are
 * plotted unchanged. onCallBack fills the marker with the raw count and average for the tapped
 * date.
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

/**
 * description：服务台 响应速度 和 抢单次数
 */
public class ServiceDeskSpeedReportView extends BaseReportView implements ReportMarkerView.CallBack {

    /**
     * Both entry lists are cleared and refilled on each refresh, with one entry per date index in
     * the same order.
     */
    private ArrayList<Entry> entryResponse = new ArrayList<>();
    private ArrayList<BarEntry> entrieGrab = new ArrayList<>();
    private CombinedChart mChart;
    /**
     * Kept as fields so refreshData can read their y maxima whether it built new sets or updated
     * existing ones.
     */
    private LineDataSet mLdsResponse;
    private BarDataSet mDbsGrab;
    private ReportMarkerView markerView;
    /**
     * Last list received, kept so the marker can show unscaled values.
     */
    private List<ReportResponse> reportResponses;

    public static ServiceDeskSpeedReportView newInstance() {
        ServiceDeskSpeedReportView msgFragment = new ServiceDeskSpeedReportView();
        Bundle args = new Bundle();
        msgFragment.setArguments(args);
        return msgFragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.report_combined_chart_view;
    }

    @Override
    protected void initView(View view) {

        mChart = view.findViewById(R.id.report_combined_chart);
        mChart.getDescription().setEnabled(false);
        //背景颜色
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        //是否可以显示高亮效果，指示器
        mChart.setHighlightFullBarEnabled(false);
        //禁止双指和单指缩放
        mChart.setScaleEnabled(false);
        mChart.setTouchEnabled(true);
        //没数据的提示
        mChart.setNoDataText("无数据");
        //先画柱形，再画折线
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        // 设置图例格式
        Legend legend = mChart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        //右面的Y轴就是line的y轴设置
        YAxis yLeftRight = mChart.getAxisRight();
        yLeftRight.setDrawGridLines(false);
        yLeftRight.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        yLeftRight.setLabelCount(7);


        YAxis yLeft = mChart.getAxisLeft();
        yLeft.setDrawGridLines(false);
        yLeft.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        yLeft.setLabelCount(7);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);

        // The callback is registered later, in refreshData, when the sets are first built.
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart); // For bounds control
        mChart.setMarker(markerView);  // Set the marker to the chart

    }


    @Override
    protected void getData() {

    }

    /**
     * Runs on the main thread; only type 4001 is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        //请求折线图返回数据
        if (event.type == 4001) {
            reportResponses = (List<ReportResponse>) event.obj;
            refreshData();
        }
    }

    private void refreshData() {
        // A null or empty list clears the chart so the no-data text appears.
        if (reportResponses == null || reportResponses.size() == 0) {
            mChart.clear();
            return;
        }

        entryResponse.clear();
        entrieGrab.clear();

        // Starts at -1 so any non-negative average replaces it; it ends as the largest
        // averageResponseMinutes, which picks the scale.
        int AverageResponseMinutes = -1;
        //最大值
        for (ReportResponse workingMinutes : reportResponses) {
            if (workingMinutes.averageResponseMinutes > AverageResponseMinutes) {
                AverageResponseMinutes = workingMinutes.averageResponseMinutes;
            }
        }

        int timeData = doAnalysisTimeData(AverageResponseMinutes);

        // For each date, the first record with the same day supplies both values. The response
        // value is integer-divided, so 150 minutes with a divisor of 60 plots 2; the grab count is
        // plotted unscaled.
        for (int i = 0; i < BaseReportActivity.dateListInfo.size(); i++) {
            String dates = BaseReportActivity.dateListInfo.get(i);
            int y = 0;
            int grabCount = 0;
            for (int k = 0; k < reportResponses.size(); k++) {
                if (dates.equals(reportResponses.get(k).days)) {
                    y = reportResponses.get(k).averageResponseMinutes/timeData;
                    grabCount = reportResponses.get(k).grabCount;
                    break;
                }
            }
            entryResponse.add(new Entry(i,y));
            entrieGrab.add(new BarEntry(i,grabCount));
        }


        // When data exists, the existing line and bar sets are found and refilled instead of
        // restyled. Both branches still end by wrapping the sets in a new CombinedData below.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            mLdsResponse = (LineDataSet) mChart.getCombinedData().getLineData().getDataSetByIndex(0);
            mLdsResponse.setValues(entryResponse);

            mDbsGrab = (BarDataSet) mChart.getCombinedData().getBarData().getDataSetByIndex(0);
            mDbsGrab.setValues(entrieGrab);

            mChart.getData().notifyDataChanged();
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

            markerView.setCallBack(this);
        }

        mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
        mChart.getXAxis().setAxisMinimum(0f);

        // Gives the right axis one eighth of headroom, so a scaled peak of 8 gives 9; an all-zero
        // line falls back to 30.
        float yAxisMaxRight = 30f;
        if (mLdsResponse.getYMax() !=0) {
            yAxisMaxRight = mLdsResponse.getYMax() + (mLdsResponse.getYMax() / 8);
        }
        mChart.getAxisRight().setAxisMaximum(yAxisMaxRight);

        // The left maximum starts as the right one, so with no grabs both axes share a top.
        // Otherwise the counts get their own eighth of headroom, and a peak of 16 grabs gives 18.
        float yAxisMaxLeft = yAxisMaxRight;
        if (mDbsGrab.getYMax() !=0) {
            yAxisMaxLeft = mDbsGrab.getYMax() + (mDbsGrab.getYMax() / 8);
        }

        mChart.getAxisLeft().setAxisMaximum(yAxisMaxLeft);
        mChart.getAxisRight().setValueFormatter(getAxisYTimeValueFormatter(timeData));

        // The sets are installed in a fresh CombinedData, so the x maximum below is read from the
        // data just set.
        CombinedData data = new CombinedData();
        data.setData(new LineData(mLdsResponse));
        data.setData(new BarData(mDbsGrab));
        mChart.setData(data);

        // Pads a quarter unit past the last index, so 7 dates give 6.25.
        mChart.getXAxis().setAxisMaximum(data.getXMax() + 0.25f);
        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    @Override
    public void onCallBack(float x, String date) {
        // The cast truncates x to a date index, and positions past the date list are ignored.
        int axix = (int) x;
        if (axix >= BaseReportActivity.dateListInfo.size()) {
            return;
        }
        String dataTimes = BaseReportActivity.dateListInfo.get(axix);
        int grabCount = 0;
        int AverageResponseMinutes = 0;
        if (reportResponses != null && reportResponses.size() != 0) {
            for (int i = 0; i < reportResponses.size(); i++) {
                if (dataTimes.equals(reportResponses.get(i).days)) {
                    grabCount = reportResponses.get(i).grabCount;
                    AverageResponseMinutes = reportResponses.get(i).averageResponseMinutes;
                    break;
                }
            }
        }

        // Shows raw values from the matching record, or zeros when the date has none.
        markerView.getTvContent().setText("日期时间：" + dataTimes + "\n" +
                "抢单数量：" + grabCount + "\n" +
                "平均时间：" + AverageResponseMinutes +"分");
    }

    //重写canScrollVertically，测试是否可以上下滑动
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

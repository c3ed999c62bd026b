/*
 * Shows, as a bar chart, how many tickets fall into each of twelve response-time buckets. getData
 * is empty, so the chart changes only when a matching event bus message arrives. initView sets up
 * the axes and the marker view. refreshData turns the payload's bucket fields into bars at x
 * positions 0 to 11, reuses the data set after the first refresh, and fixes the left axis ceiling
 * from the tallest bar. A tapped bar makes the marker call onCallBack, which maps the bar index to
 * a bucket name and writes the count into the marker.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.constants.ReportValue;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportResponseDistribution;
import com.valnerio.helpdesk.widget.ReportMarkerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 响应时长
 */

public class TicketQualityResponseView extends BaseReportView implements ReportMarkerView.CallBack {

    /**
     * Assigned in initView and used unchecked by refreshData, so initView must run before any
     * event is delivered.
     */
    private BarChart mChart;
    private ArrayList<BarEntry> listEntrys;
    /**
     * Built in initView; this view registers as its callback only when the first data set is
     * created, so marker text appears only after data has loaded once.
     */
    private ReportMarkerView markerView;

    public static TicketQualityResponseView newInstance() {
        TicketQualityResponseView agentView = new TicketQualityResponseView();
        agentView.setArguments(new Bundle());
        return agentView;
    }

    /**
     * Runs on the main thread; events of other types are ignored, and the payload is cast
     * unchecked to the distribution object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify notify) {
        if (notify.type == 40013) {
            refreshData((ReportResponseDistribution) notify.obj);
        }
    }

    private void refreshData(ReportResponseDistribution data) {
        if (data == null) {
            mChart.clear();
            return;
        }
        listEntrys = new ArrayList<>();
        // Each bar's x is its bucket index, which onCallBack uses to look up
        // ReportValue.TIME_DISTRIBUTION, so this order must match that array.
        listEntrys.add(new BarEntry(0, data._1M));
        listEntrys.add(new BarEntry(1, data._3M));
        listEntrys.add(new BarEntry(2, data._5M));
        listEntrys.add(new BarEntry(3, data._10M));
        listEntrys.add(new BarEntry(4, data._30M));
        listEntrys.add(new BarEntry(5, data._1H));
        listEntrys.add(new BarEntry(6, data._4H));
        listEntrys.add(new BarEntry(7, data._8H));
        listEntrys.add(new BarEntry(8, data._24H));
        listEntrys.add(new BarEntry(9, data._48H));
        listEntrys.add(new BarEntry(10, data._72H));
        listEntrys.add(new BarEntry(11, data._72HMore));

        BarDataSet barDataSet;
        // After the first refresh the existing data set receives the new values, and the data and
        // chart recompute their ranges before redrawing.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            barDataSet = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            barDataSet.setValues(listEntrys);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            barDataSet = new BarDataSet(listEntrys, "数量");
            barDataSet.setDrawIcons(false);
            barDataSet.setDrawValues(false);
            barDataSet.setColors(new int[]{EweiDeskInfo.getResources().getColor(R.color.client_view)});
            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);
            BarData barData = new BarData(dataSets);
            //数值
            barData.setValueTextSize(10f);
            //宽度
            barData.setBarWidth(0.9f);
            mChart.setData(barData);
            markerView.setCallBack(this);
        }
        // Sets the axis top to the tallest bar plus one fifth, e.g. a maximum of 25 gives 30;
        // all-zero data keeps the default of 30 so the axis is not flat.
        float topSpace = 30;
        float maxY = barDataSet.getYMax();
        if (maxY != 0) {
            topSpace = maxY + maxY / 5;
        }
        mChart.getAxisLeft().setAxisMaximum(topSpace);
        mChart.invalidate();
        // Undoes any zoom or pan so all twelve bars fit on screen after new data.
        mChart.fitScreen();
    }

    @Override
    protected int getLayout() {
        return R.layout.report_bar_chart_view;
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(View view) {
        mChart = view.findViewById(R.id.report_bar_chart);

        mChart.getDescription().setEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);

        // 是否显示网格背景
        mChart.setDrawGridBackground(false);
        // 是否显示条形底部的阴影背景
        mChart.setDrawBarShadow(false);
        // 是否高亮整个条形
        mChart.setHighlightFullBarEnabled(false);

        mChart.setScaleEnabled(false);

        //X/Y边触摸式滚动启用/禁用
        mChart.setTouchEnabled(true);

        mChart.setNoDataText("无数据");

        //X轴
        XAxis xAxis = mChart.getXAxis();
        //X轴标签位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //是否显示外部X网格
        xAxis.setDrawGridLines(false);
        // Keeps x labels on whole values, one per bucket position.
        xAxis.setGranularity(1f);
        //X轴标签数量
        xAxis.setLabelCount(12);
        //X轴值
        xAxis.setValueFormatter(getAxisTimeValueFormatter());

        //左Y轴
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        //标签位置
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //空间顶部百分比
        leftAxis.setSpaceTop(15f);
        //垂直最小值
        leftAxis.setAxisMinimum(0f);

        //右y轴
        mChart.getAxisRight().setEnabled(false);

        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);
    }

    @Override
    public void onCallBack(float x, String value) {
        // Casts the tapped x to a bucket index; an index at or beyond the label array's length
        // returns early and leaves the marker text as it was.
        int index = (int) x;
        if (index >= ReportValue.TIME_DISTRIBUTION.length) {
            return;
        }
        // The bar value comes in as a string, is parsed to a float and shown as an integer count;
        // non-numeric text throws NumberFormatException.
        Float f = Float.parseFloat(value);
        markerView.getTvContent().setText("分布时间：" + ReportValue.TIME_DISTRIBUTION[index] +
                "\n工单数量：" + f.intValue());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

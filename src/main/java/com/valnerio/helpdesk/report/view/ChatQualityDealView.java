/*
 * Shows a five-bar chart built from a single distribution object delivered on the event bus.
 * onEvent passes the object straight to refreshData, which maps its five bucket fields to x
 * positions 0 to 4, creates or updates the one bar data set, and sets the y ceiling. Tapping a bar
 * calls onCallBack, which labels the bucket from CHAT_SOLVED_TIME_DISTRIBUTION and prints the
 * bar's value.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.constants.ReportValue;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportChatSolvedDistribution;
import com.valnerio.helpdesk.widget.ReportMarkerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话质量
 */
public class ChatQualityDealView extends BaseReportView implements ReportMarkerView.CallBack {

    private BarChart mChart;
    private ReportMarkerView markerView;
    /**
     * Rebuilt on each refresh with five entries, one per distribution field.
     */
    private ArrayList<BarEntry> listEntrys;

    public static ChatQualityDealView newInstance() {

        Bundle args = new Bundle();

        ChatQualityDealView fragment = new ChatQualityDealView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.report_bar_chart_view;
    }

    @Override
    protected void initView(View view) {
        mChart = view.findViewById(R.id.report_bar_chart);
        mChart.getDescription().setEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setNoDataText("无数据");
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(12);//x轴显示几个值
        // Labels come from CHAT_SOLVED_TIME_DISTRIBUTION, indexed by the truncated x value modulo
        // the array length, so positions past the end wrap around.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return ReportValue.CHAT_SOLVED_TIME_DISTRIBUTION[(int) value
                        % ReportValue.CHAT_SOLVED_TIME_DISTRIBUTION.length];
            }
        });
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);
    }


    @Override
    protected void getData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        // Only events of type 40033 are handled; the cast expects a ReportChatSolvedDistribution
        // object.
        if (event.type == 40033) {
            ReportChatSolvedDistribution sla = (ReportChatSolvedDistribution) event.obj;
            refreshData(sla);
        }
    }

    private void refreshData(ReportChatSolvedDistribution sla) {
        // There is no empty check here. Every call draws exactly five bars, and all-zero counts
        // still get the fallback ceiling of 30 below.
        listEntrys = new ArrayList<>();
        listEntrys.add(new BarEntry(0f, sla.less5M));
        listEntrys.add(new BarEntry(1f, sla.in5M10M));
        listEntrys.add(new BarEntry(2f, sla.in10M30M));
        listEntrys.add(new BarEntry(3f, sla.in30M1H));
        listEntrys.add(new BarEntry(4f, sla.more1H));
        BarDataSet set1;
        // Reuse branch: keeps the existing bar set and its colour, replaces only its values, then
        // notifies the data and the chart.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(listEntrys);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(listEntrys, "数量");
            set1.setDrawIcons(false);
            set1.setDrawValues(false);//隐藏数值
            set1.setColors(EweiDeskInfo.getResources().getColor(R.color.et_hint_text));
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // A width of 0.9 on bars spaced one unit apart leaves a 0.1 gap between neighbours.
            data.setBarWidth(0.9f);
            mChart.setData(data);
            markerView.setCallBack(this);
        }
        // The ceiling is the peak plus a fifth of it, e.g. a tallest bar of 25 gives 30. A zero
        // peak falls back to 30.
        float MaxValue = set1.getYMax();
        float LableCount = 5f;
        if (MaxValue != 0) {
            MaxValue = MaxValue + MaxValue / LableCount;
        } else {
            MaxValue = 30;
        }
        mChart.getAxisLeft().setAxisMaximum(MaxValue);
        mChart.invalidate();
        mChart.fitScreen();
    }

    @Override
    public void onCallBack(float x, String value) {
        // x positions at or beyond the label array length return early, leaving the marker text
        // unchanged.
        if ((int) x >= ReportValue.CHAT_SOLVED_TIME_DISTRIBUTION.length) {
            return;
        }
        // The value string is parsed as a float and shown with its fractional part dropped.
        Float v = Float.parseFloat(value);
        markerView.getTvContent().setText("分布时间：" + ReportValue.CHAT_SOLVED_TIME_DISTRIBUTION[(int) x] + "\n会话数量：" + v.intValue());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

/*
 * Draws a two-line chart per date: the number of evaluations on the left axis and the average
 * score (total score divided by that number) on the right axis, which is fixed to 0–5. Data
 * arrives through an EventBus event carrying a ReportIncreasingTendency, and onEvent stores it and
 * calls refreshData. refreshData lines both lists up against the shared
 * BaseReportActivity.dateListInfo, so each date's position becomes its x value. initView must run
 * first, because refreshData and onCallBack use the chart and marker it builds. When the marker is
 * shown, onCallBack recomputes the same figures for that x and writes them into the marker text.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportIncreasingTendency;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientGroupSroceReportView extends BaseReportView implements ReportMarkerView.CallBack {
    /**
     * refreshData's update path fetches the evaluation series back as dataset index 0 and the
     * score series as index 1. The order in which they are added to the chart must therefore stay
     * the same.
     */
    private LineDataSet mLdsEvaluation;
    private LineDataSet mLdsScore;
    /**
     * Entry buffers that are cleared and refilled on every refresh, with one entry per date in
     * dateListInfo.
     */
    private ArrayList<Entry> evaluationEntrys = new ArrayList<>();
    private ArrayList<Entry> scoreEntrys = new ArrayList<>();
    private LineChart mChart;
    /**
     * Last payload received. It is null until the first matching event, and onCallBack reads it
     * again when the marker is shown.
     */
    private ReportIncreasingTendency increasingTendency;
    private ReportMarkerView markerView;

    public static ClientGroupSroceReportView newInstance(){
        ClientGroupSroceReportView clientGroupSroceReportView = new ClientGroupSroceReportView();
        Bundle args = new Bundle();
        clientGroupSroceReportView.setArguments(args);
        return clientGroupSroceReportView;
    }

    /**
     * ThreadMode.MAIN runs this on the main thread, so refreshData can touch the chart directly.
     * Only this event type is handled, and obj is cast to ReportIncreasingTendency.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        if (event.type == 40042) {
            increasingTendency = (ReportIncreasingTendency) event.obj;
            refreshData();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.report_line_chart_view;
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
        xAxis.setLabelCount(8);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Initial maxima only; refreshData replaces the left one with a value derived from the
        // data and the right one with 5.
        leftAxis.setAxisMaximum(200f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.setAxisMaximum(200f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawLimitLinesBehindData(true);

        mChart.animateX(2500);

        Legend legend = mChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);

        markerView = new ReportMarkerView(getActivity()); // context
        markerView.setChartView(mChart); // For bounds control
        mChart.setMarker(markerView); // Set the marker to the chart
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    private void refreshData(){
        // Both lists must be non-empty. If either is missing or empty, the chart is cleared so its
        // no-data text shows instead of a partial chart.
        if (increasingTendency == null || increasingTendency.evaluateList == null || increasingTendency.evaluateList.size() == 0
                || increasingTendency.scoreList == null || increasingTendency.scoreList.size() == 0) {
            mChart.clear();
            return;
        }

        // The formatter is set and the minimum reset to 0 on every refresh, because x values are
        // indexes into dateListInfo starting at 0.
        mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
        mChart.getXAxis().setAxisMinimum(0);

        evaluationEntrys.clear();
        scoreEntrys.clear();
        // Builds one entry per date in dateListInfo, in that order, so x = i. A date with no item
        // of the same name gets 0, and only the first item with a matching name is used.
        for (int i = 0; i < BaseReportActivity.dateListInfo.size(); i++) {
            String s = BaseReportActivity.dateListInfo.get(i);
            int valueEvaluate = 0;
            float valueScore = 0;
            for (int j = 0; j < increasingTendency.evaluateList.size(); j++) {
                if (s.equals(increasingTendency.evaluateList.get(j).name)) {
                    valueEvaluate = increasingTendency.evaluateList.get(j).value;
                    break;
                }
            }
            for (int j = 0; j < increasingTendency.scoreList.size(); j++) {
                if (s.equals(increasingTendency.scoreList.get(j).name)) {
                    valueScore = increasingTendency.scoreList.get(j).value;
                    break;
                }
            }

            // Average score per evaluation, guarded against division by zero. A total score of 45
            // over 10 evaluations gives 4.5; 0 evaluations gives 0 whatever the score.
            float valueAverage = 0f;
            if (valueEvaluate != 0) {
                valueAverage = valueScore * 1f / valueEvaluate;
            }

            evaluationEntrys.add(new Entry(i, valueEvaluate));
            scoreEntrys.add(new Entry(i, valueAverage));
        }

        // After the first refresh the chart already holds both datasets, so only their values are
        // replaced and the data and chart are told to recompute their bounds. Otherwise the
        // datasets are built and styled once.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            mLdsEvaluation = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            mLdsEvaluation.setValues(evaluationEntrys);
            mLdsScore = (LineDataSet) mChart.getData().getDataSetByIndex(1);
            mLdsScore.setValues(scoreEntrys);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            mLdsEvaluation = new LineDataSet(evaluationEntrys, "评价数");
            mLdsEvaluation.setLineWidth(1f);
            mLdsEvaluation.setCircleRadius(1.5f);
            mLdsEvaluation.setColor(EweiDeskInfo.getResources().getColor(R.color.suspended));
            mLdsEvaluation.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.suspended));
            mLdsEvaluation.setDrawValues(false);
            // Counts use the left axis and averages the right, so the two scales stay independent.
            mLdsEvaluation.setAxisDependency(YAxis.AxisDependency.LEFT);

            mLdsScore = new LineDataSet(scoreEntrys, "评分");
            mLdsScore.setLineWidth(1f);
            mLdsScore.setCircleRadius(1.5f);
            mLdsScore.setColor(EweiDeskInfo.getResources().getColor(R.color.ticket_quality_sla_1));
            mLdsScore.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.ticket_quality_sla_1));
            mLdsScore.setDrawValues(false);
            mLdsScore.setAxisDependency(YAxis.AxisDependency.RIGHT);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(mLdsEvaluation);
            dataSets.add(mLdsScore);

            // create a data object with the datasets
            LineData lineData = new LineData(dataSets);
            // set data
            mChart.setData(lineData);
            // The marker is given this callback only here, when the data is first built.
            markerView.setCallBack(this);
        }

        // The left axis top is the largest count plus a fifth of it, so a peak of 50 gives 60.
        // When every count is zero it falls back to 30, so the axis still has a range.
        float evaluationMax = 0;
        if (mLdsEvaluation.getYMax() != 0) {
            evaluationMax = mLdsEvaluation.getYMax() + (mLdsEvaluation.getYMax() / 5f);
        } else {
            evaluationMax = 30;
        }
        mChart.getAxisLeft().setAxisMaximum(evaluationMax);
        // The right axis is fixed at 5 to fit the average score series, whatever the data holds.
        mChart.getAxisRight().setAxisMaximum(5f);

        // invalidate redraws with the new values, and fitScreen resets any zoom or pan so the
        // whole date range shows.
        mChart.invalidate();
        mChart.fitScreen();
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onCallBack(float x, String date) {
        // x is truncated to an index into dateListInfo. An index past its end returns early and
        // leaves the marker text unchanged.
        int index = (int) x;
        if (index >= BaseReportActivity.dateListInfo.size()) {
            return;
        }
        String dateName = BaseReportActivity.dateListInfo.get(index);
        int valueEvaluate = 0;
        float valueScore = 0;
        // Repeats refreshData's count and average for this one date, so the marker matches the
        // plotted points. With no payload yet, zeros are shown.
        if (increasingTendency != null) {
            for (int j = 0; j < increasingTendency.evaluateList.size(); j++) {
                if (dateName.equals(increasingTendency.evaluateList.get(j).name)) {
                    valueEvaluate = increasingTendency.evaluateList.get(j).value;
                    break;
                }
            }
            for (int j = 0; j < increasingTendency.scoreList.size(); j++) {
                if (dateName.equals(increasingTendency.scoreList.get(j).name)) {
                    valueScore = increasingTendency.scoreList.get(j).value;
                    break;
                }
            }

            float valueAverage = 0f;
            if (valueEvaluate != 0) {
                valueAverage = valueScore * 1f / valueEvaluate;
            }

            markerView.getTvContent().setText("日期时间："+dateName+"\n评价数量："+valueEvaluate+"\n平均得分："+ valueAverage);
        } else {
            markerView.getTvContent().setText("日期时间："+dateName+"\n评价数量：0\n平均得分：0.0");
        }
    }
}

/*
 * Draws a two-line chart per date of evaluation counts and average scores, filled from an EventBus
 * event rather than from getData. onEvent stores the payload and calls refreshData. refreshData
 * matches each label in the static BaseReportActivity.dateListInfo against the payload's evaluate
 * and score lists by name, then either updates the chart's existing data sets or builds them.
 * initView must have set up mChart and markerView before any event arrives. Tapping a point calls
 * onCallBack, which runs the same date lookup again to fill the marker text.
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

public class ClientSroceReportView extends BaseReportView implements ReportMarkerView.CallBack {

    private LineChart mChart;
    /**
     * Index 0 of the chart's LineData, plotted against the left axis.
     */
    private LineDataSet mLdsEvaluation;
    /**
     * Index 1 of the chart's LineData, plotted against the right axis, which is fixed at 0–5.
     */
    private LineDataSet mLdsScore;
    /**
     * Reused on every refresh and cleared first, so the data sets created on the first refresh go
     * on seeing the newest values.
     */
    private ArrayList<Entry> evaluationEntrys = new ArrayList<>();
    private ArrayList<Entry> scoreEntrys = new ArrayList<>();
    /**
     * Last payload received; null until the first matching event, and read again by onCallBack.
     */
    private ReportIncreasingTendency increasingTendency;
    private ReportMarkerView markerView;

    public static ClientSroceReportView newInstance() {
        ClientSroceReportView clientView = new ClientSroceReportView();
        clientView.setArguments(new Bundle());
        return clientView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        switch (event.type) {
            // Only events of type 40044 carry a ReportIncreasingTendency; other types are ignored.
            case 40044:
                increasingTendency = (ReportIncreasingTendency) event.obj;
                refreshData();
                break;
        }
    }

    private void refreshData() {
        // If either list is null or empty, the chart is cleared, so it shows the no-data text set
        // in initView.
        if (increasingTendency == null||increasingTendency.evaluateList==null||increasingTendency.evaluateList.size()==0||increasingTendency.scoreList==null||increasingTendency.scoreList.size()==0){
            mChart.clear();
            return;
        }
        mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
        mChart.getXAxis().setAxisMinimum(0);
        evaluationEntrys.clear();
        scoreEntrys.clear();
        // One x slot per date label, with x equal to the label's index, so the axis formatter and
        // onCallBack can map x back to a date. Dates missing from a list count as 0.
        for (int j = 0; j < BaseReportActivity.dateListInfo.size(); j++) {
            int evaluate = 0;
            float score = 0;
            final String date = BaseReportActivity.dateListInfo.get(j);
            for (int i = 0; i < increasingTendency.evaluateList.size(); i++) {
                if (date.equals(increasingTendency.evaluateList.get(i).name)) {
                    evaluate = increasingTendency.evaluateList.get(i).value;
                    break;
                }
            }
            for (int i = 0; i < increasingTendency.scoreList.size(); i++) {
                if (date.equals(increasingTendency.scoreList.get(i).name)) {
                    score = increasingTendency.scoreList.get(i).value;
                    break;
                }
            }
            // The score total is divided by the evaluation count, e.g. 18 over 4 evaluations plots
            // 4.5. A date with no evaluations plots 0 rather than dividing by zero.
            float averageScore= evaluate != 0 ? (1.0f * score / evaluate) : 0;
            evaluationEntrys.add(new Entry(j, evaluate));
            scoreEntrys.add(new Entry(j, averageScore));
        }
        // Data sets already exist from an earlier refresh, so only their values are swapped. This
        // relies on index 0 being the evaluation set and index 1 the score set, as built in the
        // else branch.
        if (mChart.getData() != null &&
                ((LineData) mChart.getData()).getDataSetCount() > 0) {
            mLdsEvaluation = (LineDataSet) ((LineData) mChart.getData()).getDataSetByIndex(0);
            mLdsEvaluation.setValues(evaluationEntrys);

            mLdsScore = (LineDataSet) ((LineData) mChart.getData()).getDataSetByIndex(1);
            mLdsScore.setValues(scoreEntrys);

            ((LineData) mChart.getData()).notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            mLdsEvaluation = new LineDataSet(evaluationEntrys, "评价数");
            mLdsEvaluation.setLineWidth(1f);
            mLdsEvaluation.setCircleRadius(1.5f);
            mLdsEvaluation.setColor(EweiDeskInfo.getResources().getColor(R.color.suspended));
            mLdsEvaluation.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.suspended));
            mLdsEvaluation.setDrawValues(false);
            mLdsEvaluation.setAxisDependency(YAxis.AxisDependency.LEFT);
            mLdsScore = new LineDataSet(scoreEntrys, "评分");
            mLdsScore.setLineWidth(1f);
            mLdsScore.setCircleRadius(1.5f);
            mLdsScore.setColor(EweiDeskInfo.getResources().getColor(R.color.ticket_quality_sla_1));
            mLdsScore.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.ticket_quality_sla_1));
            mLdsScore.setDrawValues(false);
            mLdsScore.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ArrayList<ILineDataSet> sets = new ArrayList<>();
            sets.add(mLdsEvaluation);
            sets.add(mLdsScore);
            mChart.setData(new LineData(sets));
            // The marker callback is registered only when the data sets are first built.
            markerView.setCallBack(this);
        }
        // Adds 20% headroom above the highest count, e.g. a peak of 10 gives an axis top of 12.
        // All-zero counts fall back to 30.
        float yMax1 = mLdsEvaluation.getYMax() != 0 ? mLdsEvaluation.getYMax() + mLdsEvaluation.getYMax()/5 : 30;
        mChart.getAxisLeft().setAxisMaximum(yMax1);
        mChart.getAxisRight().setAxisMaximum(5);
        mChart.invalidate();
        mChart.fitScreen();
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

        XAxis x = mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setAxisMinimum(0f);
        x.setGranularity(1f);
        x.setLabelCount(8);
        YAxis yLeft = mChart.getAxisLeft();
        yLeft.removeAllLimitLines();
        // The 200 limits on both axes are only starting values; refreshData replaces them on each
        // refresh.
        yLeft.setAxisMaximum(200f);
        yLeft.setAxisMinimum(0f);
        yLeft.enableGridDashedLine(10f, 10f, 0f);
        yLeft.setDrawZeroLine(false);
        yLeft.setDrawLimitLinesBehindData(true);
        YAxis yRight = mChart.getAxisRight();
        yRight.removeAllLimitLines();
        yRight.setAxisMaximum(200f);
        yRight.setAxisMinimum(0f);
        yRight.enableGridDashedLine(10f, 10f, 0f);
        yRight.setDrawZeroLine(false);
        yRight.setDrawLimitLinesBehindData(true);
        mChart.animateX(2500);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.report_line_chart_view;
    }

    @Override
    public void onCallBack(float v, String s) {
        // v is the x value of the tapped entry, which refreshData set to the date's index. Indexes
        // past the date list are ignored.
        int index = (int) v;
        if (index >= BaseReportActivity.dateListInfo.size()) {
            return;
        }
        int evaluate = 0;
        float score = 0;
        final String date = BaseReportActivity.dateListInfo.get(index);
        if (increasingTendency != null){
            for (int i = 0; i < increasingTendency.evaluateList.size(); i++) {
                if (date.equals(increasingTendency.evaluateList.get(i).name)) {
                    evaluate = increasingTendency.evaluateList.get(i).value;
                    break;
                }
            }
            for (int i = 0; i < increasingTendency.scoreList.size(); i++) {
                if (date.equals(increasingTendency.scoreList.get(i).name)) {
                    score = increasingTendency.scoreList.get(i).value;
                    break;
                }
            }
            // Same averaging as refreshData, so the marker matches the plotted point: 0 when there
            // are no evaluations.
            score=evaluate != 0 ? (1.0f * score / evaluate) : 0;
        }
        markerView.getTvContent().setText("日期时间：" + date + "\n" +
                "评价数量：" + evaluate +"\n" +
                "平均得分：" + score);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

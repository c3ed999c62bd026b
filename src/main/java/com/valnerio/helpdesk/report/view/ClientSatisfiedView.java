/*
 * Shows two donut charts: the average satisfaction score out of 5, and the evaluation rate out of
 * 100. Each chart is a value slice plus a remainder slice, with the figure as center text.
 * initView configures both charts and seeds each with two zero slices, so later updates find
 * existing data to change in place. An EventBus event carrying a ReportSatisfaction leads to
 * refreshData, which parses both string fields as floats and updates the two charts.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportSatisfaction;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientSatisfiedView extends BaseReportView {
    private PieChart mPcChartScore;
    private PieChart mPcChartEvaluation;

    public static ClientSatisfiedView newInstance(){
        ClientSatisfiedView clientSatisfiedView = new ClientSatisfiedView();
        Bundle args = new Bundle();
        clientSatisfiedView.setArguments(args);
        return clientSatisfiedView;
    }

    /**
     * Runs on the main thread; only this event type is handled, and obj is cast to
     * ReportSatisfaction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        if (event.type == 40045) {
            ReportSatisfaction reportSatisfaction = (ReportSatisfaction) event.obj;
            refreshData(reportSatisfaction);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.report_client_satisfied_chart_view;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(View view) {
        mPcChartScore = (PieChart) view.findViewById(R.id.report_client_satisfied_score);
        mPcChartEvaluation = (PieChart) view.findViewById(R.id.report_client_satisfied_evaluation);

        // Each chart gets a two-color array: index 0 colors the value slice and index 1 the
        // remainder.
        initPieChart(mPcChartScore, COLOR_RED);
        initPieChart(mPcChartEvaluation, COLOR_YELLOW);
    }

    private void initPieChart(PieChart pieChart, int[] color) {
        pieChart.setHoleRadius(70f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setUsePercentValues(false);
        pieChart.setExtraOffsets(0f, 0f, 0f, 0f);
        pieChart.setDrawEntryLabels(false);
        pieChart.setTouchEnabled(false);
        // A rotation of 270 degrees starts the first slice at the top of the circle.
        pieChart.setRotationAngle(270);
        pieChart.setRotationEnabled(true);
        pieChart.setDrawCenterText(true);
        pieChart.setNoDataText("没有数据");
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Description mDescription = pieChart.getDescription();
        mDescription.setEnabled(false);

        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setEnabled(false);

        // Seeds the chart with two zero entries, so the refresh methods can address entries 0 and
        // 1 and take their in-place update path.
        initData(pieChart, color, 0, 0);
    }

    /**
     * The score is drawn against a maximum of 5: a score of 4.2 gives slices of 4.2 and 0.8.
     */
    private void refreshScoreData(float score) {
        mPcChartScore.setCenterText(DECIMAL_FORMAT.format(score));
        if (mPcChartScore.getData() != null && mPcChartScore.getData().getDataSetCount() > 0) {
            PieDataSet mPieDataSet = (PieDataSet) mPcChartScore.getData().getDataSet();
            // Entry 0 is the value slice and entry 1 the remainder, matching the order in which
            // initData adds them.
            mPieDataSet.getEntryForIndex(0).setY(score);
            mPieDataSet.getEntryForIndex(1).setY(5f-score);
            mPcChartScore.getData().notifyDataChanged();
            mPcChartScore.notifyDataSetChanged();
            mPcChartScore.invalidate();
        } else {
            // Reached only when the chart has no data, which the seeding in initPieChart rules out
            // once initView has run.
            initData(mPcChartScore, COLOR_RED, score, 5f-score);
        }
    }

    /**
     * Works like refreshScoreData but against 100, with the chart and colors passed in. A rate of
     * 85 gives slices of 85 and 15.
     */
    private void refreshPieData(PieChart pieChart, int[] color, float perValue) {
        pieChart.setCenterText(DECIMAL_FORMAT.format(perValue));
        if (pieChart.getData() != null && pieChart.getData().getDataSetCount() > 0) {
            PieDataSet mPieDataSet = (PieDataSet) pieChart.getData().getDataSet();
            mPieDataSet.getEntryForIndex(0).setY(perValue);
            mPieDataSet.getEntryForIndex(1).setY(100f - perValue);
            pieChart.getData().notifyDataChanged();
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();
        } else {
            initData(pieChart, color, perValue, 100f - perValue);
        }
    }

    /**
     * Builds a fresh two-entry dataset and replaces any data on the chart. Colors and entries are
     * added in pairs, so color[0] goes with perValue1 and color[1] with perValue2.
     */
    private void initData(PieChart pieChart, int[] color, float perValue1, float perValue2) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(EweiDeskInfo.getResources().getColor(color[0]));
        entries.add(new PieEntry(perValue1));
        colors.add(EweiDeskInfo.getResources().getColor(color[1]));
        entries.add(new PieEntry(perValue2));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // Value labels are off, so the formatter and text settings below only matter if value
        // drawing is turned on.
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        // undo all highlights
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    private void refreshData(ReportSatisfaction reportSatisfaction){
        // Both fields are strings parsed with Float.parseFloat. A null or non-numeric score throws
        // before either chart is updated.
        refreshScoreData(Float.parseFloat(reportSatisfaction.getAvgScore()));
        refreshPieData(mPcChartEvaluation,COLOR_YELLOW,Float.parseFloat(reportSatisfaction.getEvaluateRate()));
    }
}

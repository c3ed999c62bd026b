/*
 * Shows chat quality as four ring-shaped pie charts: average score, evaluation rate, solved rate
 * and solved-on-first-contact rate, each filled from an EventBus notification of type 40031.
 * initView styles every chart and gives it two zero-valued slices. Later refreshes therefore
 * normally update those slices in place instead of building new data. In each chart slice 0 holds
 * the value and slice 1 the remainder, so the filled arc shows the value's share. The score uses a
 * total of 5 and the three rates a total of 100. The centre text shows the value formatted with
 * DECIMAL_FORMAT.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportQuality;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatQualityScoreView extends BaseReportView {

  /**
   * 评价结果PieChart
   */
  private PieChart mPcChartEvaluation;
  /**
   * 分数PieChart
   */
  private PieChart mPcChartScore;
  /**
   * 解决率PieChart
   */
  private PieChart mPcChartSolve;
  /**
   * 一次解决率PieChart
   */
  private PieChart mPcChartSolution;

  public static ChatQualityScoreView newInstance() {
    ChatQualityScoreView fragment = new ChatQualityScoreView();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayout() {
    return R.layout.report_chat_quality_chart_view;
  }

  /**
   * 监听EventBus事件
   *
   * @param notify
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventBusNotify notify) {
    switch (notify.type) {
      // Only type 40031 is handled, and notify.obj must be a ReportQuality for the cast to
      // succeed.
      case 40031:
        refreshData((ReportQuality) notify.obj);
        break;
    }
  }

  /**
   * Left empty because the charts are filled only by the 40031 event.
   */
  @Override
  protected void getData() {

  }

  @Override
  protected void initView(View view) {
    mPcChartScore = view.findViewById(R.id.report_chart_quality_score);
    mPcChartEvaluation = view.findViewById(R.id.report_chart_quality_evaluation);
    mPcChartSolve = view.findViewById(R.id.report_chart_quality_solve);
    mPcChartSolution = view.findViewById(R.id.report_chart_quality_solution);
    // Each colour array must hold at least two colour resource ids, because initData reads indexes
    // 0 and 1. The same array is passed again on refresh so a rebuilt chart keeps its colours.
    initPieChart(mPcChartScore, COLOR_RED);
    initPieChart(mPcChartEvaluation, COLOR_YELLOW);
    initPieChart(mPcChartSolve, COLOR_BLUE);
    initPieChart(mPcChartSolution, COLOR_LIGHT_YELLOW);
  }

  /**
   * 刷新数据
   *
   * @param reportQuality
   */
  private void refreshData(ReportQuality reportQuality) {
    // The score is drawn against a total of 5, while the other three values are treated as
    // percentages out of 100.
    refreshScoreData(reportQuality.getAvgScore());
    refreshPieData(mPcChartEvaluation, COLOR_YELLOW, reportQuality.getEvaluateRate());
    refreshPieData(mPcChartSolve, COLOR_BLUE, reportQuality.getSolvedRate());
    refreshPieData(mPcChartSolution, COLOR_LIGHT_YELLOW, reportQuality.getOnceSolvedRate());
  }

  /**
   * 初始化PieChart
   *
   * @param chart
   * @param colors
   */
  private void initPieChart(PieChart chart, int[] colors) {
    // A large hole turns the pie into a ring, and rotation 270 starts the first slice at the top.
    chart.setHoleRadius(70f);
    chart.setDrawHoleEnabled(true);
    chart.setUsePercentValues(false);
    chart.setExtraOffsets(0, 0, 0, 0);
    chart.setDrawEntryLabels(false);
    chart.setTouchEnabled(false);
    chart.setRotationAngle(270);
    chart.setRotationEnabled(true);
    chart.setDrawCenterText(true);
    chart.setNoDataText("没有数据");
    // The 1400 ms animation runs during setup, while both slices are still zero.
    chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    chart.getDescription().setEnabled(false);
    Legend l = chart.getLegend();
    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
    l.setOrientation(Legend.LegendOrientation.VERTICAL);
    l.setDrawInside(false);
    l.setEnabled(false);
    // Seeds each chart with two zero slices so that refreshPieData and refreshScoreData find a
    // data set and take their update path.
    initData(chart, colors, 0, 0);
  }

  /**
   * PieChart根据数据进行配置
   *
   * @param chart
   * @param colors
   * @param por1
   * @param por2
   */
  private void initData(PieChart chart, int[] colors, float por1, float por2) {
    ArrayList<PieEntry> entryList = new ArrayList<>();
    ArrayList<Integer> colorList = new ArrayList<>();
    // Colours are resolved from resource ids: the first colours the value slice and the second the
    // remainder slice, in the same order as the entries.
    colorList.add(EweiDeskInfo.getResources().getColor(colors[0]));
    entryList.add(new PieEntry(por1));
    colorList.add(EweiDeskInfo.getResources().getColor(colors[1]));
    entryList.add(new PieEntry(por2));
    PieDataSet dataSet = new PieDataSet(entryList, "");
    dataSet.setColors(colorList);
    dataSet.setValueLinePart1OffsetPercentage(80.f);
    dataSet.setValueLinePart1Length(0.2f);
    dataSet.setValueLinePart2Length(0.4f);
    dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
    dataSet.setDrawValues(false);
    PieData data = new PieData(dataSet);
    data.setValueFormatter(new PercentFormatter());
    data.setValueTextSize(11f);
    data.setValueTextColor(Color.BLACK);
    chart.setData(data);
    // Clears any highlighted slice left from earlier data.
    chart.highlightValues(null);
    chart.invalidate();
  }

  /**
   * PieChart进行数据刷新
   *
   * @param chart
   * @param colors
   * @param por1
   */
  private void refreshPieData(PieChart chart, int[] colors, float por1) {
    // The remainder completes the ring to 100, for example 82.5 gives a remainder of 17.5.
    float por2 = 100 - por1;
    chart.setCenterText(DECIMAL_FORMAT.format(por1));
    // Update path: changes the two existing entries' y values, then recalculates and redraws;
    // getDataSet returns the single set of the pie data.
    if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
      PieDataSet dataSet = (PieDataSet) chart.getData().getDataSet();
      dataSet.getEntryForIndex(0).setY(por1);
      dataSet.getEntryForIndex(1).setY(por2);
      chart.getData().notifyDataChanged();
      chart.notifyDataSetChanged();
      chart.invalidate();
    } else {

      // Only reached if the chart has no data, and then the chart is rebuilt with the same two
      // values.
      initData(chart, colors, por1, por2);
    }
  }

  /**
   * 刷新分数PieChart
   *
   * @param score
   */
  private void refreshScoreData(float score) {
    // The remainder completes the ring to 5, for example 4.2 gives 0.8, so the filled arc covers
    // 4.2 out of 5.
    float result = 5 - score;
    mPcChartScore.setCenterText(DECIMAL_FORMAT.format(score));
    if (mPcChartScore.getData() != null && mPcChartScore.getData().getDataSetCount() > 0) {
      PieDataSet dataSet = (PieDataSet) mPcChartScore.getData().getDataSet();
      dataSet.getEntryForIndex(0).setY(score);
      dataSet.getEntryForIndex(1).setY(result);
      mPcChartScore.getData().notifyDataChanged();
      mPcChartScore.notifyDataSetChanged();
      mPcChartScore.invalidate();
    } else {
      // Uses COLOR_RED to match the colours set in initView.
      initData(mPcChartScore, COLOR_RED, score, result);
    }
  }

  @Override
  public boolean canScrollVertically(int i) {
    return false;
  }
}

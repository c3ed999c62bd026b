/*
 * Shows one count per date as a line chart, filled from an EventBus notification of type 40041
 * that carries a list of ReportRequestTime items. refreshData matches the list against the shared
 * BaseReportActivity.dateListInfo. Each date becomes one point at its list index, taking the value
 * of the first item with the same name, or zero if there is none. When the largest value exceeds
 * 10000, plotted values are divided by 1000 and the Y-axis formatter is told to show that unit.
 * onCallBack uses the same date list and the stored item list to show the raw value for a touched
 * point. That date list must therefore be filled and unchanged between a refresh and a touch.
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

public class ClientGroupNumReportView extends BaseReportView implements ReportMarkerView.CallBack {

  private LineChart mChart;
  private ReportMarkerView markerView;

  /**
   * Reused between refreshes: it is cleared and refilled each time, and the data set holds this
   * list.
   */
  private ArrayList<Entry> entryData = new ArrayList<>();
  private List<ReportRequestTime> reportRequestTimeList;

  public static ClientGroupNumReportView newInstance() {
    ClientGroupNumReportView fragment = new ClientGroupNumReportView();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayout() {
    return R.layout.report_line_chart_view;
  }

  /**
   * 监听EventBus事件
   *
   * @param notify
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventBusNotify notify) {
    switch (notify.type) {
      case 40041:
        // notify.obj must be a list of ReportRequestTime. It is kept so that onCallBack can look
        // up unscaled values later.
        reportRequestTimeList = (List<ReportRequestTime>) notify.obj;
        refreshData();
        break;
    }
  }

  @Override
  protected void getData() {

  }

  /**
   * 处理接口返回的数据进行更新UI
   */
  private void refreshData() {
    LineDataSet set1;
    // A null or empty list clears the chart. Clearing removes its data, so the next non-empty
    // refresh takes the create path and registers the marker callback again.
    if (reportRequestTimeList == null || reportRequestTimeList.size() == 0) {
      mChart.clear();
      return;
    }
    mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
    // Resets the X minimum to zero each refresh, next to the new label formatter.
    mChart.getXAxis().setAxisMinimum(0);
    entryData.clear();
    // Starting at -1 lets any non-negative value replace it, so an all-zero list yields a max of
    // 0.
    int max = -1;
    for (ReportRequestTime item : reportRequestTimeList) {
      if (item.value > max) {
        max = item.value;
      }
    }
    // Switches units only strictly above 10000. For example, with a max of 25000 the unit is 1000
    // and a value of 12500 is plotted as 12, because integer division truncates. A max of exactly
    // 10000 keeps raw values.
    boolean isShowWYUnit = max > 10000;
    int itemUnit = 1;
    if (isShowWYUnit) {
      itemUnit = 1000;
    }
    // Each date scans the whole item list. The first item with a matching name wins, and dates
    // with no item are plotted as zero so the x positions stay aligned with dateListInfo.
    for (int i = 0; i < BaseReportActivity.dateListInfo.size(); i++) {
      String currentIndex = BaseReportActivity.dateListInfo.get(i);
      int currentNum = 0;
      for (int j = 0; j < reportRequestTimeList.size(); j++) {
        if (currentIndex.equals(reportRequestTimeList.get(j).name)) {
          currentNum = reportRequestTimeList.get(j).value / itemUnit;
          break;
        }
      }
      entryData.add(new Entry(i, currentNum));
    }
    // Reuse path: keeps the existing styling, swaps in the new entries and recalculates the data's
    // range and the axes.
    if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
      set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
      set1.setValues(entryData);
      mChart.getData().notifyDataChanged();
      mChart.notifyDataSetChanged();
    } else {
      // Create path, taken on the first refresh or after a clear. It builds the single filled
      // cubic line and attaches the marker callback.
      set1 = new LineDataSet(entryData, "数量");
      set1.setColor(EweiDeskInfo.getResources().getColor(R.color.ticket_quality_sla_1));
      set1.setLineWidth(1f);
      //圆点颜色
      set1.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.ticket_quality_sla_1));
      //圆点半径
      set1.setCircleRadius(1.5f);
      set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
      set1.setDrawValues(false);
      set1.setDrawFilled(true);
      set1.setFillColor(EweiDeskInfo.getResources().getColor(R.color.ticket_quality_sla_2));
      set1.setAxisDependency(YAxis.AxisDependency.LEFT);
      ArrayList<ILineDataSet> dataSets = new ArrayList<>();
      dataSets.add(set1);
      LineData data = new LineData(dataSets);
      mChart.setData(data);
      markerView.setCallBack(this);
    }
    // Adds an eighth of headroom above the highest point, for example 80 becomes 90. An all-zero
    // series falls back to 30 so the axis still has a range.
    float maxY = set1.getYMax();
    if (maxY != 0) {
      maxY = maxY + maxY / 8;
    } else {
      maxY = 30f;
    }
    mChart.getAxisLeft().setAxisMaximum(maxY + 0f);
    // The formatter is rebuilt every refresh so the axis labels follow the unit chosen for the
    // current data.
    mChart.getAxisLeft().setValueFormatter(getAxisYNumberValueFormatter(isShowWYUnit));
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
    // X轴
    XAxis xAxis = mChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    // 设置X轴最小值为0，避免出现负数
    xAxis.setAxisMinimum(0);
    // 该值为X轴方向间隔最小值,默认为1，X轴显示不完整时需设置该值
    xAxis.setGranularity(1f);
    // 该方法设置的值为X轴显示的数值个数，若当前X轴数据比所设置的个数多，则会显示不完整
    xAxis.setLabelCount(7);
    //leftAxis
    YAxis leftAxis = mChart.getAxisLeft();
    leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
    // Placeholder maximum that refreshData replaces once data arrives.
    leftAxis.setAxisMaximum(200f);
    //Y轴最小值应该为从0开始避免出现负数
    leftAxis.setAxisMinimum(0f);
    //虚线效果（实线长度、虚线长度、线条与两端的距离）
    leftAxis.enableGridDashedLine(10f, 10f, 0f);
    leftAxis.setDrawZeroLine(false);
    // limit lines are drawn behind data (and not on top)
    leftAxis.setDrawLimitLinesBehindData(true);
    //rightAxis
    YAxis rightAxis = mChart.getAxisRight();
    rightAxis.setEnabled(false);
    // 线条形式默认方形
    Legend legend = mChart.getLegend();
    legend.setForm(Legend.LegendForm.LINE);
    // The marker is created here, but its callback is attached only in refreshData.
    markerView = new ReportMarkerView(getActivity());
    markerView.setChartView(mChart); // For bounds control
    mChart.setMarker(markerView); // Set the marker to the chart
  }

  @Override
  public void onCallBack(float x, String value) {
    int index = (int) x;
    // Ignores touch positions that are beyond the end of the date list, so the lookup below
    // stays in range.
    if (reportRequestTimeList == null || index >= BaseReportActivity.dateListInfo.size()) {
      return;
    }
    // Shows the raw value from the item list, not the scaled plot value, so a point plotted as 12
    // can read 12500. A date with no item shows 0.
    String name = BaseReportActivity.dateListInfo.get(index);
    int num = 0;
    for (ReportRequestTime item : reportRequestTimeList) {
      if (name.equals(item.name)) {
        num = item.value;
        break;
      }
    }
    markerView.getTvContent()
        .setText("时间：" + name + "\n组数：" + num);
  }

  @Override
  public boolean canScrollVertically(int i) {
    return false;
  }
}

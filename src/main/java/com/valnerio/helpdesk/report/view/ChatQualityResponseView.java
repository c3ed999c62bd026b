/*
 * Shows chat response times as a bar chart with five buckets, filled from an EventBus notification
 * of type 40032 delivered on the main thread. initView sets up the chart, axes and marker view.
 * Each notification then goes to refreshData, which turns the distribution object into five bars
 * and either updates the existing data set or creates it and registers this view as the marker
 * callback. onCallBack builds the marker text from the bucket label and the touched bar's value.
 * getData does nothing, so data arrives only through the event, and initView must run before it
 * because refreshData uses mChart and markerView.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.constants.ReportValue;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportChatResponseDistribution;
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

public class ChatQualityResponseView extends BaseReportView implements ReportMarkerView.CallBack {

  private BarChart mChart;
  private ReportMarkerView markerView;
  private ArrayList<BarEntry> listEntrys;

  public static ChatQualityResponseView newInstance() {
    ChatQualityResponseView fragment = new ChatQualityResponseView();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayout() {
    return R.layout.report_bar_chart_view;
  }

  /**
   * 监听EventBus事件
   *
   * @param notify
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventBusNotify notify) {
    // Only type 40032 is handled and any other type is ignored; for this type, notify.obj must be
    // a ReportChatResponseDistribution or the cast throws.
    switch (notify.type) {
      case 40032:
        refreshData((ReportChatResponseDistribution) notify.obj);
        break;
    }
  }

  /**
   * Left empty because this view is filled only by the 40032 event.
   */
  @Override
  protected void getData() {

  }

  /**
   * 处理接口返回的数据进行Bar展示
   *
   * @param chatResponseDistribution
   */
  private void refreshData(ReportChatResponseDistribution chatResponseDistribution) {
    BarDataSet set1;
    // A new list is built on every refresh. X positions 0 to 4 are the indexes that the axis
    // formatter and onCallBack use to look up bucket labels.
    listEntrys = new ArrayList<>();
    listEntrys.add(new BarEntry(0, chatResponseDistribution.less15s));
    listEntrys.add(new BarEntry(1, chatResponseDistribution.in15S30S));
    listEntrys.add(new BarEntry(2, chatResponseDistribution.in30S45S));
    listEntrys.add(new BarEntry(3, chatResponseDistribution.in45S1M));
    listEntrys.add(new BarEntry(4, chatResponseDistribution.more1M));
    // Reuse path: the first data set keeps its styling and only gets new values. notifyDataChanged
    // recomputes the data's min and max, and the chart call recalculates the axes from them.
    if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
      set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
      set1.setValues(listEntrys);
      mChart.getData().notifyDataChanged();
      mChart.notifyDataSetChanged();
    } else {
      // First refresh only: creates the single grey data set and registers the marker callback, so
      // touches show no custom text until data has arrived once.
      set1 = new BarDataSet(listEntrys, "数量");
      set1.setDrawIcons(false);
      set1.setDrawValues(false);
      set1.setColors(new int[]{EweiDeskInfo.getResources().getColor(R.color.et_hint_text)});
      ArrayList<IBarDataSet> dataSets = new ArrayList<>();
      dataSets.add(set1);
      BarData data = new BarData(dataSets);
      data.setValueTextSize(10f);
      data.setBarWidth(0.9f);
      mChart.setData(data);
      markerView.setCallBack(this);
    }
    // Adds a fifth of headroom above the tallest bar, for example 50 becomes 60. When every bucket
    // is zero, the axis falls back to 30 so the empty chart still has a usable range.
    float max = set1.getYMax();
    if (max != 0) {
      max = max + max / 5;
    } else {
      max = 30f;
    }
    mChart.getAxisLeft().setAxisMaximum(max);
    mChart.invalidate();
    // Resets any viewport change so the refreshed bars are fully in view.
    mChart.fitScreen();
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
    final XAxis xAxis = mChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setDrawGridLines(false);
    // Granularity 1 keeps one label per whole-number bar position, so fractional x values never
    // get their own labels.
    xAxis.setGranularity(1f);
    xAxis.setLabelCount(12);
    xAxis.setValueFormatter(new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // The value is truncated and wrapped with modulo so that any non-negative index stays
        // inside the label array; with five labels, 6 would show the second label.
        int index = (int) value;
        return ReportValue.CHAT_RESPONSE_TIME_DISTRIBUTION[index
            % ReportValue.CHAT_RESPONSE_TIME_DISTRIBUTION.length];
      }
    });
    YAxis leftAxis = mChart.getAxisLeft();
    leftAxis.setLabelCount(8, false);
    leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    leftAxis.setSpaceTop(15f);
    // Bars start at zero, and refreshData sets only the maximum.
    leftAxis.setAxisMinimum(0f);
    YAxis rightAxis = mChart.getAxisRight();
    rightAxis.setEnabled(false);
    // The marker is created here, but its callback is attached only in refreshData.
    markerView = new ReportMarkerView(getActivity());
    markerView.setChartView(mChart); // For bounds control
    mChart.setMarker(markerView); // Set the marker to the chart
  }

  @Override
  public void onCallBack(float x, String value) {
    // x is truncated to a bucket index, and indexes past the label array are ignored so the lookup
    // below stays in range.
    int index = (int) x;
    if (index >= ReportValue.CHAT_RESPONSE_TIME_DISTRIBUTION.length) {
      return;
    }
    // value must be a numeric string, otherwise parseFloat throws. It is shown truncated to a
    // whole number, for example "12.0" becomes 12.
    Float fVal = Float.parseFloat(value);
    markerView.getTvContent().setText("分布时间：" + ReportValue.CHAT_RESPONSE_TIME_DISTRIBUTION[index]
        + "\n会话数量：" + fVal.intValue());
  }

  @Override
  public boolean canScrollVertically(int i) {
    return false;
  }
}

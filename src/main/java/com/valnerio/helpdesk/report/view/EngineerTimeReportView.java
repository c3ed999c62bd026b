/*
 * Draws a line chart of total working minutes per day, filled only when an EventBus notification
 * of type 4003 delivers a list of ReportProcess records. initView configures the chart once and
 * attaches a ReportMarkerView. onEvent stores the list and calls refreshData, which gives each
 * date in the shared BaseReportActivity.dateListInfo an x index and plots that day's minutes
 * divided by a scale from doAnalysisTimeData. Tapping a point makes the marker call onCallBack,
 * which looks up the unscaled minutes for that date.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportProcess;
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

/**
 * 描述处理效率 折线图时间
 */
public class EngineerTimeReportView extends BaseReportView implements ReportMarkerView.CallBack {

    private LineChart mChart;
    /**
     * Cleared and refilled on every refresh, with one entry per date index.
     */
    private ArrayList<Entry> entryData = new ArrayList<>();
    private ReportMarkerView markerView;
    /**
     * Last list received from the bus, kept so onCallBack can show unscaled minutes for a tapped
     * point.
     */
    private List<ReportProcess> reportResponses;

    public static EngineerTimeReportView newInstance() {
        EngineerTimeReportView engineerTimeReportView = new EngineerTimeReportView();
        Bundle args = new Bundle();
        engineerTimeReportView.setArguments(args);
        return engineerTimeReportView;
    }

    @Override
    protected int getLayout() {
        return R.layout.report_line_chart_view;
    }

    @Override
    protected void initView(View view) {
        mChart = view.findViewById(R.id.report_line_chart);
        mChart.getDescription().setEnabled(false);
        //背景颜色
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        //禁止双指和单指缩放
        mChart.setScaleEnabled(false);
        mChart.setTouchEnabled(true);
        //没数据的提示
        mChart.setNoDataText("无数据");

        //X轴设置显示位置在底部
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X values are indexes into dateListInfo, so they start at 0.
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);//1天间隔一次
        xAxis.setLabelCount(7);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        //y轴最大值
        leftAxis.setAxisMaximum(200f);
        //y轴最小值
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);//是否把限制线绘制在数据之后，false则绘制在数据之前

        mChart.getAxisRight().setEnabled(false);

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        // The marker is attached here, but refreshData registers this view as its callback only
        // when it first builds the data set.
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart); // For bounds control
        mChart.setMarker(markerView);  // Set the marker to the chart

    }

    @Override
    protected void getData() {

    }

    /**
     * Delivered on the main thread, so the chart is touched from the UI thread; only type 4003 is
     * handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        //请求折线图返回数据
        if (event.type == 4003) {
            reportResponses = (List<ReportProcess>) event.obj;
            refreshData();
        }
    }

    private void refreshData() {

        // A null or empty list clears the chart, which then shows the no-data text.
        if (reportResponses == null || reportResponses.size() == 0) {
            mChart.clear();
            return;
        }
        mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
        mChart.getXAxis().setAxisMinimum(0f);

        entryData.clear();

        // Starts at -1 so the first record with zero or more minutes replaces it; after the loop
        // it holds the largest totalWorkingMinutes.
        int SumWorkingMinutes = -1;
        //最大值
        for (ReportProcess workingMinutes : reportResponses) {
            if (workingMinutes.totalWorkingMinutes > SumWorkingMinutes) {
                SumWorkingMinutes = workingMinutes.totalWorkingMinutes;
            }
        }

        // Divisor derived from the largest total; the same value goes to the y-axis formatter
        // below so labels match the scaled points.
        int timeData = doAnalysisTimeData(SumWorkingMinutes);

        // One entry per date, so a date with no matching record plots 0 and the first record for a
        // day wins. The division is integer: 95 minutes with a divisor of 60 plots 1.
        for (int i = 0; i < BaseReportActivity.dateListInfo.size(); i++) {
            String dates = BaseReportActivity.dateListInfo.get(i);
            int y = 0;
            for (int j = 0; j < reportResponses.size(); j++) {
                if (dates.equals(reportResponses.get(j).days)) {
                    y = reportResponses.get(j).totalWorkingMinutes / timeData;
                    break;
                }
            }
            entryData.add(new Entry(i, y));//累计时间
        }

        LineDataSet set1;
        // When the chart already has a data set, only its values are replaced and the chart is
        // told to recompute; styling happens once, in the else branch.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(entryData);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(entryData, "耗时");

            set1.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
            set1.setLineWidth(1f);
            set1.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
            set1.setCircleRadius(1.5f);

            set1.setFillColor(Color.rgb(240, 238, 70));
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawValues(true);
            set1.setDrawValues(false);

            set1.setDrawFilled(true);
            set1.setFillColor(EweiDeskInfo.getResources().getColor(R.color.chat_info_title));

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            // 创建一个数据集的数据对象
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            mChart.setData(new LineData(dataSets));
            markerView.setCallBack(this);
        }


        // Adds one eighth of headroom above the highest point, so a peak of 40 gives an axis top
        // of 45; when every point is 0 the top falls back to 30.
        float yaxismax = 30f;
        if (set1.getYMax() != 0) {
            yaxismax = set1.getYMax() + (set1.getYMax() / 8);
        }
        mChart.getAxisLeft().setAxisMaximum(yaxismax);
        // Quarter-unit padding past the last index: 7 dates give indexes 0 to 6 and an axis
        // maximum of 6.25.
        mChart.getXAxis().setAxisMaximum(set1.getXMax() + 0.25f);
        mChart.getAxisLeft().setValueFormatter(getAxisYTimeValueFormatter(timeData));

        mChart.invalidate();
        mChart.fitScreen(); //zooms out to original size.

    }

    @Override
    public void onCallBack(float x, String date) {

        // The cast truncates the marker's x to a date index, and indexes past the date list are
        // ignored.
        int axix = (int) x;
        if (axix >= BaseReportActivity.dateListInfo.size()) {
            return;
        }
        String sDate = BaseReportActivity.dateListInfo.get(axix);
        // Shows the record's raw minutes rather than the scaled plotted value, and 0 when no
        // record matches the date.
        int total = 0;
        if (reportResponses != null && reportResponses.size() != 0) {
            for (int i = 0; i < reportResponses.size(); i++) {
                if (sDate.equals(reportResponses.get(i).days)) {
                    //当前日期的累计时间
                    total = reportResponses.get(i).totalWorkingMinutes;
                    break;
                }
            }
        }
        markerView.getTvContent().setText("日期时间：" + sDate + "\n" + "累计时间：" + total + "分");

    }

    //重写canScrollVertically，测试是否可以上下滑动
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

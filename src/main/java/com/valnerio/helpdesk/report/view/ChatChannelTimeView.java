/*
 * Draws a 24-point line chart of per-hour counts that arrive on the event bus. onEvent stores the
 * incoming list in reportRequestTimeList and calls refreshData. refreshData builds one entry per
 * hour, either creates a styled data set or swaps the values of the existing one, and rescales the
 * y-axis. When a point is tapped, the marker calls onCallBack, which looks the hour up again in
 * the same stored list to fill the marker text.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.constants.ReportValue;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportRequestTime;
import com.valnerio.helpdesk.widget.ReportMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatChannelTimeView extends BaseReportView implements ReportMarkerView.CallBack {

    private LineChart mChart;
    private ReportMarkerView markerView;
    /**
     * Last list received in onEvent. Both refreshData and onCallBack read it, so the marker
     * reports from the same data the chart was drawn from.
     */
    private List<ReportRequestTime> reportRequestTimeList;
    /**
     * Rebuilt on every non-empty refresh with exactly 24 entries, at x = 0 to 23.
     */
    private ArrayList<Entry> mListEntrys;

    /**
     * Arguments stay empty; the chart is filled only when a matching event arrives.
     */
    public static ChatChannelTimeView newInstance() {

        Bundle args = new Bundle();

        ChatChannelTimeView fragment = new ChatChannelTimeView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.report_line_chart_view;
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

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(13);
        // Labels come from HOURS_DISTRIBUTION, indexed by the truncated x value modulo the array
        // length, so an x past the end wraps to the start instead of going out of bounds.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                return ReportValue.HOURS_DISTRIBUTION[(int) v % ReportValue.HOURS_DISTRIBUTION.length];
            }
        });

        /**
         *  y轴
         */
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Placeholder ceiling; refreshData replaces it with a value derived from the data.
        leftAxis.setAxisMaximum(200f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        mChart.getAxisRight().setEnabled(false);

        mChart.animateX(2500);

        //设置线性

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        // The marker is created here, but its callback is attached only when refreshData first
        // builds chart data.
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);
    }

    @Override
    protected void getData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        // Only events of type 40035 are handled; the cast expects obj to be a List of
        // ReportRequestTime.
        if (event.type == 40035) {
            reportRequestTimeList = (List<ReportRequestTime>) event.obj;
            refreshData();
        }
    }

    private void refreshData() {
        // A null or empty list clears the chart, so the no-data text shows instead of stale lines.
        if (reportRequestTimeList == null || reportRequestTimeList.size() == 0) {
            mChart.clear();
            return;
        }
        mListEntrys = new ArrayList<>();
        String name = "";
        int count = 0;
        // Every hour from 0 to 23 gets a point, and hours missing from the list are plotted as 0.
        // If several items match an hour, the first one in list order wins because of the break.
        for (int i = 0; i < 24; i++) {
            name = "";
            count = 0;
            // Hours below 10 are padded to two digits to match item names, e.g. 7 becomes "07"
            // while 15 stays "15".
            if (i < 10) {
                name = String.format("0%1$d", i);
            } else {
                name = i + "";
            }
            // hour 0 may also be reported as "24"
            for (ReportRequestTime it : reportRequestTimeList) {
                if (i == 0 && (name.equals(it.name) || "24".equals(it.name))) {
                    count = it.value;
                    break;
                } else if (name.equals(it.name)) {
                    count = it.value;
                    break;
                }
            }
            mListEntrys.add(new Entry(i, count));
        }
        LineDataSet set1;
        // Reuse branch: keeps the existing data set and its styling, replaces only its values,
        // then notifies both the data and the chart so bounds are recomputed.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(mListEntrys);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(mListEntrys, "耗时");
            set1.setColor(EweiDeskInfo.getResources().getColor(R.color.et_hint_text));
            set1.setLineWidth(1f);
            set1.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.et_hint_text));
            set1.setCircleRadius(1.5f);// 设置小圆点大小
            set1.setFillColor(Color.rgb(240, 238, 70));
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);// 设置折现是否平滑
            set1.setDrawValues(true);
            set1.setDrawValues(false);//隐藏数值
            set1.setDrawFilled(true);// 是否填充颜色
            set1.setFillColor(EweiDeskInfo.getResources().getColor(R.color.chat_info_title));// 设置填充颜色

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            // set data
            mChart.setData(data);
            // Registered only on first creation; later refreshes keep the same callback.
            markerView.setCallBack(this);
        }
        // The ceiling is the largest value plus a fifth of it, e.g. a peak of 50 gives 60. An
        // all-zero series falls back to 30 so the axis still has a range.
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
        // x is truncated to the hour index, e.g. 13.0 gives 13 and the name "13".
        int valueTemp = (int) x;
        String name = "";
        // Hours below 10 are zero-padded, and hour 0 also matches the "24" alias, as in refreshData,
        // so the marker count agrees with the plotted value.
        if (valueTemp < 10) {
            name = String.format("0%1$d", valueTemp);
        } else {
            name = valueTemp + "";
        }
        int count = 0;
        if (reportRequestTimeList != null && reportRequestTimeList.size() > 0) {
            for (ReportRequestTime it : reportRequestTimeList) {
                if (name.equals(it.name) || (valueTemp == 0 && "24".equals(it.name))) {
                    count = it.value;
                    break;
                }
            }
        }
        // If no item matches, the marker shows a count of 0, which is the same value plotted for
        // that hour.
        markerView.getTvContent().setText("分布时间：" + valueTemp + "时\n会话数量：" + count);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

/*
 * Plots ticket counts across the 24 hours of a day as one filled cubic line, refreshed when an
 * EventBus notification of type 40019 delivers ReportRequestTime records. onEvent stores the list
 * in reportRequestTimeList, which both refreshData and the marker callback onCallBack read.
 * refreshData maps each hour to the record whose name equals that hour's string, dividing by 1000
 * when any value exceeds 10000. The marker view is created in initView and gets this fragment as
 * its callback when the data set is first built; onCallBack then fills the marker with the
 * unscaled count for the touched hour.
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

public class TicketChannelTimeView extends BaseReportView implements ReportMarkerView.CallBack {


    public static TicketChannelTimeView newInstance() {
        Bundle args = new Bundle();
        TicketChannelTimeView fragment = new TicketChannelTimeView();
        fragment.setArguments(args);
        return fragment;
    }

    private LineChart mChart;
    private ReportMarkerView markerView;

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
        xAxis.setGranularity(1);
        // Thirteen labels spread over the 24 hourly positions.
        xAxis.setLabelCount(13);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The modulo keeps the index inside the array for any non-negative x; with an
                // array of length n, x = n + 1 maps to index 1.
                return ReportValue.HOURS_DISTRIBUTION[(int)value % ReportValue.HOURS_DISTRIBUTION.length];
            }
        });

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // Starting bound only; refreshData replaces it from the plotted maximum.
        leftAxis.setAxisMaximum(200f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        mChart.getAxisRight().setEnabled(false);

        mChart.animateX(2500);

        // get the legend
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        // The marker's callback is registered in refreshData, once the data set exists.
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);
    }


    private ArrayList<Entry> mListEntrys;

    private void refreshData() {
        if (reportRequestTimeList == null || reportRequestTimeList.size() == 0) {
            mChart.clear();
            return;
        }

        // Starting at -1 makes an all-zero list give max 0, so no scaling is applied.
        int max = -1;
        for (ReportRequestTime requestTime : reportRequestTimeList) {
            if (requestTime.value > max) {
                max = requestTime.value;
            }
        }
        // above 10000 the values are shown in thousands
        boolean isNormal = max > 10000;
        // Example: a maximum of 12500 sets unit to 1000, so 12500 is plotted as 12 and 999 as 0 by
        // integer division.
        int unit = isNormal ? 1000 : 1;
        mListEntrys = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            // Hours 1 to 9 become "01" to "09", while hour 0 stays "0" and 10 to 23 are unpadded;
            // record names must use the same form to be matched.
            String name = i < 10 && i != 0 ? String.format("0%1$d", i) : "" + i;
            int value = 0;
            // The first record with a matching name wins; hours without a record plot 0, and
            // records whose name matches no hour string are skipped.
            for (ReportRequestTime requestTime : reportRequestTimeList) {
                if (name.equals(requestTime.name)) {
                    value = requestTime.value;
                    break;
                }
            }
            Entry entry = new Entry(i, value / unit);
            mListEntrys.add(entry);
        }

        LineDataSet timeDataSet;

        // Reuse path swaps the 24 new entries into the existing set; the notify calls make the
        // chart recompute its bounds before getYMax is read below.
        if (mChart.getData() != null &&
                ((LineData) mChart.getData()).getDataSetCount() > 0) {
            timeDataSet = (LineDataSet) ((LineData) mChart.getData()).getDataSetByIndex(0);
            timeDataSet.setValues(mListEntrys);
            ((LineData) mChart.getData()).notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // create a dataset
            timeDataSet = new LineDataSet(mListEntrys, "耗时");

            timeDataSet.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
            timeDataSet.setLineWidth(1f);
            timeDataSet.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
            timeDataSet.setCircleRadius(1.5f);
            timeDataSet.setFillColor(Color.rgb(240, 238, 70));
            timeDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            timeDataSet.setDrawValues(true);

            timeDataSet.setDrawValues(false);
            // The area under the curve is filled, with the chat_info_title color set just after.
            timeDataSet.setDrawFilled(true);

            timeDataSet.setFillColor(EweiDeskInfo.getResources().getColor(R.color.chat_info_title));
            timeDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(timeDataSet);

            LineData data = new LineData(dataSets);

            mChart.setData(data);
            markerView.setCallBack(this);
        }
        // The axis ceiling is 30 when every plotted value is 0, otherwise 20% above the peak; for
        // example, a peak of 50 gives 60.
        float maxTime = 30f;
        if (timeDataSet.getYMax() != 0) {
            maxTime = timeDataSet.getYMax() + timeDataSet.getYMax() / 5;
        }
        mChart.getAxisLeft().setAxisMaximum(maxTime);
        mChart.getAxisLeft().setValueFormatter(getAxisYNumberValueFormatter(isNormal));
        mChart.invalidate();
        // Resets any zoom or pan so the whole day is visible after new data.
        mChart.fitScreen();
    }

    private List<ReportRequestTime> reportRequestTimeList;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify notify) {
        if (notify.type == 40019) {
            // Stored before refreshing so marker lookups in onCallBack use the same list as the
            // plotted points.
            reportRequestTimeList = (List<ReportRequestTime>) notify.obj;
            refreshData();
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onCallBack(float x, String msg) {
        // Truncates x to the hour and builds the name in the same format as refreshData. The count
        // shown is the raw value, not divided by 1000, and msg is unused.
        int hour = (int) x;
        String name = hour < 10 && hour != 0 ? String.format("0%1$d", hour) : "" + hour;
        int value = 0;
        if (reportRequestTimeList != null && reportRequestTimeList.size() > 0) {
            for (ReportRequestTime requestTime : reportRequestTimeList) {
                if (name.equals(requestTime.name)) {
                    value = requestTime.value;
                    break;
                }
            }
        }
        markerView.getTvContent().setText("分布时间：" + hour + "时" + "\n" + "工单数量：" + value);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

}

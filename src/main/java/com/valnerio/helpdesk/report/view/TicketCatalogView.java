/*
 * Draws a bar chart of ticket counts per service catalog, filled when an EventBus notification of
 * type 40020 delivers ReportTicketServiceCatalog records. Each bar's x is its position in the
 * received list, not a date. The x-axis labels and the marker text are looked up in that same list
 * by index. When the largest count exceeds 10000, every count is divided by 1000 before plotting,
 * and the y-axis formatter is told which case applies.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportTicketServiceCatalog;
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
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工单目录
 * 柱形
 */
public class TicketCatalogView extends BaseReportView implements ReportMarkerView.CallBack {

    private ReportMarkerView markerView;
    private BarChart mChart;
    /**
     * Rebuilt as a new list on each refresh, with one bar per record in list order.
     */
    private ArrayList<BarEntry> mListEntrys;
    /**
     * Kept for the axis-label formatter and the marker, both of which index into it by bar
     * position.
     */
    private List<ReportTicketServiceCatalog> result;

    public static TicketCatalogView newInstance() {
        TicketCatalogView msgFragment = new TicketCatalogView();
        Bundle args = new Bundle();
        msgFragment.setArguments(args);
        return msgFragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.report_bar_chart_view;
    }

    @Override
    protected void initView(View view) {
        mChart = view.findViewById(R.id.report_bar_chart);
        mChart.getDescription().setEnabled(false);
        //背景颜色
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        //是否可以显示高亮效果，指示器
        mChart.setHighlightFullBarEnabled(false);
        //禁止双指和单指缩放
        mChart.setScaleEnabled(false);
        mChart.setTouchEnabled(true);
        //没数据的提示
        mChart.setNoDataText("无数据");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);

        YAxis axisLeft = mChart.getAxisLeft();
        // Asks for eight labels without forcing that exact count.
        axisLeft.setLabelCount(8, false);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setSpaceTop(15f);
        axisLeft.setAxisMinimum(0f); // this replaces setStartAtZero(true)

        mChart.getAxisRight().setEnabled(false);

        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);  // Set the marker to the chart

    }

    @Override
    protected void getData() {

    }

    /**
     * Runs on the main thread; only type 40020 is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        //请求柱形图返回数据
        if (event.type == 40020) {
            result = (List<ReportTicketServiceCatalog>) event.obj;
            refreshData();
        }
    }

    private void refreshData() {
        // A null or empty list clears the chart so the no-data text appears.
        if (result == null || result.size() == 0) {
            mChart.clear();
            return;
        }

        int maxValue = -1;
        for (ReportTicketServiceCatalog catalog : result) {
            if (catalog.ticketCount > maxValue) {
                maxValue = catalog.ticketCount;
            }
        }

        // The whole list is scaled or not according to its largest count. A maximum of 25300
        // divides every bar by 1000, so 25300 plots 25 by integer division. A maximum of exactly
        // 10000 stays unscaled.
        boolean isLargeNumber = maxValue > 10000;
        int Large = 1;
        if (isLargeNumber) {
            Large = 1000;
        }
        mListEntrys = new ArrayList<>();
        for (int k = 0; k < result.size(); k++) {
            mListEntrys.add(new BarEntry(k, result.get(k).ticketCount/Large));
        }

        BarDataSet set1;
        // An existing data set only has its values replaced; colours and bar width are set once,
        // when the data is first built.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(mListEntrys);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {

            set1 = new BarDataSet(mListEntrys,"数量");
            set1.setDrawIcons(false);
            set1.setDrawValues(false);
            set1.setColors(EweiDeskInfo.getResources().getColor(R.color.client_view));
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setBarWidth(0.9f);

            mChart.setData(data);
            markerView.setCallBack(this);
        }

        // Adds one fifth of headroom, so a peak of 25 gives an axis top of 30; an all-zero chart
        // falls back to 30.
        float yaxismax = 30f;
        if (set1.getYMax() !=0 ){
           yaxismax = set1.getYMax() + (set1.getYMax() / 5);
        }
        mChart.getAxisLeft().setAxisMaximum(yaxismax);
        mChart.getAxisLeft().setValueFormatter(getAxisYNumberValueFormatter(isLargeNumber));
        // The formatter reads the field result when labels are drawn, so it uses whatever list was
        // last received.
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Wraps the axis value into the list, so value 5 with 3 records gives index 2; a
                // negative remainder is clamped to the first record.
                int tempIndex = (int) value % result.size();
                if (tempIndex < 0) {
                    tempIndex = 0;
                }
                String catalogName = result.get(tempIndex).serviceCatalogName;

                // A null or empty name, or one of three characters or fewer, is returned
                // unchanged. A longer name keeps its first three characters and gets "..."
                // appended.
                if (TextUtils.isEmpty(catalogName) ||  catalogName.length() <=3) {
                    return catalogName;
                } else {
                    return catalogName.substring(0,3) + "...";
                }
            }
        });
        mChart.invalidate();
        mChart.fitScreen(); //zooms out to original size.
    }

    @Override
    public void onCallBack(float x, String date) {
        // The cast truncates x to a bar index; it is checked against the list size before the raw,
        // unscaled ticket count is shown.
        int axix = (int) x;
        if (result == null || axix >= result.size()) {
            return;
        }

        markerView.getTvContent().setText("服务目录：" + result.get(axix).serviceCatalogName + "\n" +
                "工单数量：" + result.get(axix).ticketCount);

    }
    //重写canScrollVertically，测试是否可以上下滑动
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

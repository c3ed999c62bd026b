/*
 * Draws a bar chart of chat counts per service catalog from a list that arrives on the EventBus.
 * initView must have built the chart and its marker before any event arrives, because refreshData
 * uses both. Each event replaces the stored list and rebuilds the entries, reusing the chart's
 * first data set when one exists. The x-axis labels and the marker text are then read back from
 * that same list by bar index.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportChatServiceCatalog;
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
 * 服务目录
 */
public class ChatCatalogView extends BaseReportView implements ReportMarkerView.CallBack {

    private BarChart mChart;
    private ReportMarkerView markerView;

    /**
     * Rebuilt on each refresh: one entry per catalog, with x equal to its position in the list.
     */
    private ArrayList<BarEntry> mListEntrys;

    /**
     * Set by the event and kept, because the axis formatter and onCallBack read it after
     * refreshData returns.
     */
    private List<ReportChatServiceCatalog> reportChatServiceCatalogList;

    public static ChatCatalogView newInstance() {
        ChatCatalogView chatCatalogView = new ChatCatalogView();
        Bundle bundle = new Bundle();
        chatCatalogView.setArguments(bundle);
        return chatCatalogView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify eventBusNotify) {
        // Only notifications of type 40036 carry the catalog list, and their obj is cast unchecked
        // to it.
        if (eventBusNotify.type == 40036) {
            reportChatServiceCatalogList = (List<ReportChatServiceCatalog>) eventBusNotify.obj;
            refreshData();
        }
    }

    /** 刷新柱状图数据 */
    private void refreshData() {
        // A null or empty list clears the chart, which then shows the no-data text.
        if (reportChatServiceCatalogList != null && reportChatServiceCatalogList.size() != 0) {
            mListEntrys = new ArrayList<BarEntry>();

            for (int i = 0; i < reportChatServiceCatalogList.size(); i++) {
                mListEntrys.add(new BarEntry(i, reportChatServiceCatalogList.get(i).chatCount));
            }

            BarDataSet dataSet;
            // On later refreshes the existing data set is updated in place, and both notify calls
            // are needed so the chart recomputes its bounds. The marker callback is attached only
            // the first time, in the else branch.
            if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
                dataSet = (BarDataSet) mChart.getData().getDataSetByIndex(0);
                dataSet.setValues(mListEntrys);
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
            } else {
                dataSet = new BarDataSet(mListEntrys, "数量");
                dataSet.setDrawIcons(false);

                dataSet.setDrawValues(false);
                dataSet.setColors(new int[]{EweiDeskInfo
                        .getResources().getColor(R.color.et_hint_text)});

                ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(dataSet);

                BarData data = new BarData(dataSets);
                data.setValueTextSize(10f);
                data.setBarWidth(0.9f);

                mChart.setData(data);
                markerView.setCallBack(this);
            }

            // Adds about 20% headroom plus one above the tallest bar; a maximum of 50 gives 50 +
            // 10 + 1 = 61. When every count is 0, a fixed maximum of 30 keeps the axis from
            // collapsing.
            Float yMax = 30f;
            if (dataSet.getYMax() != 0) {
                yMax = dataSet.getYMax() + dataSet.getYMax() / 5 + 1;
            }
            mChart.getAxisLeft().setAxisMaximum(yMax);

            // Replaced on every refresh; it reads the field, so labels always match the latest
            // list.
            mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Wraps the index into range and clamps a negative remainder to 0, as the base
                    // date formatter does.
                    int valueInt = (int) value % reportChatServiceCatalogList.size();
                    if (valueInt < 0) {
                        valueInt = 0;
                    }
                    String catalogName = reportChatServiceCatalogList.get(valueInt).serviceCatalogName;

                    // Names longer than three characters are cut and marked, so "Billing" becomes
                    // "Bil...".
                    if (!TextUtils.isEmpty(catalogName) && catalogName.length() > BaseReportView.MAX_STR_LENGTH) {
                        catalogName = catalogName.substring(0, BaseReportView.MAX_STR_LENGTH) + "...";
                    }

                    return catalogName;
                }
            });

            mChart.invalidate();
            // Resets any zoom or offset after new data is set.
            mChart.fitScreen();
        } else {
            mChart.clear();
        }
    }

    /** 初始化图表 */
    @Override
    protected void initView(View view) {
        mChart = (BarChart) view.findViewById(R.id.report_bar_chart);

        mChart.getDescription().setEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);

        // Scaling is disabled, but touch stays on so that a tapped bar can show the marker.
        mChart.setScaleEnabled(false);
        mChart.setTouchEnabled(true);

        mChart.setNoDataText("无数据");


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps x labels on whole indices, which the label formatter requires.
        xAxis.setGranularity(1f);

        YAxis leftAxis = mChart.getAxisLeft();

        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // The axis minimum is fixed at 0, and refreshData sets the maximum.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // The marker is created once here, and refreshData attaches this fragment as its callback.
        markerView = new ReportMarkerView(getActivity());
        markerView.setChartView(mChart);
        mChart.setMarker(markerView);
    }

    @Override
    protected int getLayout() {
        return R.layout.report_bar_chart_view;
    }

    @Override
    public boolean canScrollVertically(int direction) {return false;}

    protected void getData() {}

    @Override
    public void onCallBack(float value, String content) {
        // The marker's x value is truncated to a list index. The size check guards against a list
        // that shrank after the marker was set, and the content argument is overwritten before
        // use.
        int position = (int) value;
        if (reportChatServiceCatalogList != null && position < reportChatServiceCatalogList.size()) {
            content = "服务目录：" +  reportChatServiceCatalogList.get(position).serviceCatalogName + "\n"
             + "会话数量：" + reportChatServiceCatalogList.get(position).chatCount;
            markerView.getTvContent().setText(content);
        }
    }
}

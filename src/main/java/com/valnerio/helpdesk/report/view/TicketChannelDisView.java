/*
 * Draws a donut-style pie chart of ticket counts per channel, filled when an EventBus notification
 * of type 40018 delivers a list of ReportTicketVia records on the main thread. initView configures
 * mChart and builds the color palette before any data arrives. refreshData turns each record into
 * one slice, grows the palette with random colors when there are more records than colors, and
 * either reuses the chart's first data set or builds one on the first non-empty call. The
 * slice-selection listener, installed only in that building branch, reads the record attached to a
 * tapped slice and shows its channel and count in a toast.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportTicketVia;
import com.valnerio.helpdesk.utility.Utils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TicketChannelDisView extends BaseReportView {

    public static TicketChannelDisView newInstance() {
        Bundle args = new Bundle();
        TicketChannelDisView fragment = new TicketChannelDisView();
        fragment.setArguments(args);
        return fragment;
    }

    private PieChart mChart;

    @Override
    protected int getLayout() {
        return R.layout.report_pie_chart_view;
    }

    @Override
    protected void initView(View view) {
        // Runs before any notification is handled, so mChart is set by the time refreshData
        // dereferences it without a null check.
        mChart = (PieChart) view.findViewById(R.id.report_pie_chart);
        mChart.setExtraOffsets(5.f, 5.f, 5.f, 5.f);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawCenterText(false);
        mChart.getDescription().setEnabled(false);
        mChart.setRotationAngle(0);
        mChart.setNoDataText("无数据");
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setDrawEntryLabels(true);
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        // With the legend off, channels are identified only by the entry labels drawn on the
        // slices.
        l.setEnabled(false);

        // entry label styling
        mChart.setTouchEnabled(true);
        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(8);
        // Slice values become percentages of the total, matching the PercentFormatter attached to
        // the data in refreshData.
        mChart.setUsePercentValues(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);
        mChart.setTransparentCircleColor(Color.TRANSPARENT);
        mChart.setTransparentCircleAlpha(110);
        mChart.setHoleRadius(40);
        mChart.setTransparentCircleRadius(40);

        initColors();
    }

    /**
     * Palette shared by every refresh: five ColorTemplate arrays plus holo blue, extended with
     * random colors in refreshData and never trimmed, so added colors persist across later
     * refreshes.
     */
    private ArrayList<Integer> colors;

    private void initColors() {
        colors = new ArrayList<>();

        for (int i : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(i);

        for (int i : ColorTemplate.JOYFUL_COLORS)
            colors.add(i);

        for (int i : ColorTemplate.COLORFUL_COLORS)
            colors.add(i);

        for (int i : ColorTemplate.LIBERTY_COLORS)
            colors.add(i);

        for (int i : ColorTemplate.PASTEL_COLORS)
            colors.add(i);

        colors.add(ColorTemplate.getHoloBlue());
    }

    private ArrayList<PieEntry> mListEntrys;

    /**
     * A null or empty list clears the chart and returns early, leaving the palette and any earlier
     * mListEntrys untouched.
     */
    private void refreshData(List<ReportTicketVia> reportTicketViaList) {
        if (reportTicketViaList == null || reportTicketViaList.size() == 0) {
            mChart.clear();
            return;
        }
        mListEntrys = new ArrayList<>();
        int totalTicket = 0;
        for (ReportTicketVia ticketVia : reportTicketViaList) {
            totalTicket += ticketVia.countTicket;
        }

        // 5% of all tickets
        int threshold = totalTicket / 20;

        for (ReportTicketVia ticketVia : reportTicketViaList) {
            PieEntry pieEntry = new PieEntry(ticketVia.countTicket, ticketVia.channel_name, ticketVia.countTicket >= threshold);
            // Attaching the record itself lets the selection listener read channel names and the
            // raw count back from the tapped slice.
            pieEntry.setData(ticketVia);
            mListEntrys.add(pieEntry);
        }

        // Tops the palette up to one color per record; for example, three more records than colors
        // appends three random colors, so no two slices share a color.
        if (colors.size() < reportTicketViaList.size()) {
            int diff = reportTicketViaList.size() - colors.size();
            for (int i = 0; i < diff; i++) {
                colors.add(Utils.getRandomColor());
            }
        }

        // Reuse path: replace values and colors in the existing set, then notify both the data and
        // the chart so cached totals and layout are recomputed before redraw.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            PieDataSet set1 = (PieDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(mListEntrys);
            set1.setColors(colors);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // Empty label because the legend is disabled.
            PieDataSet set1 = new PieDataSet(mListEntrys, "");
            set1.setSliceSpace(0f);
            set1.setSelectionShift(5f);
            set1.setColors(colors);
            set1.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            set1.setValueLineColor(Color.BLACK);
            set1.setValueLinePart1Length(0.6f);
            set1.setValueLineColor(Color.BLACK);

            PieData data = new PieData(set1);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(8f);
            data.setValueTextColor(Color.BLACK);
            // Values are hidden, so slices show only their channel-name labels.
            data.setDrawValues(false);

            mChart.setData(data);

            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    ReportTicketVia ticketVia = (ReportTicketVia) e.getData();
                    if (ticketVia != null) {
                        String channelName = ticketVia.channel_name;
                        // Name falls back from channel_name to channel and then to a fixed string,
                        // so the toast never shows an empty name.
                        if (TextUtils.isEmpty(channelName)) {
                            channelName = ticketVia.channel;
                        }
                        if (TextUtils.isEmpty(channelName)) {
                            channelName = "未知渠道";
                        }
                        showToast("渠道名：" + channelName + "\n工单数：" + ticketVia.countTicket);
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
            // Clears any highlight, so a fresh chart starts with no slice selected.
            mChart.highlightValue(null, true);
        }

        mChart.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify notify) {
        // The cast is unchecked; if obj holds other element types, a ClassCastException surfaces
        // when refreshData reads the records.
        if (notify.type == 40018) {
            refreshData((List<ReportTicketVia>) notify.obj);
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

/*
 * Draws a pie chart of chat counts per channel from a list that arrives on the EventBus. initView
 * configures the chart and fills the colour palette, and both are needed before refreshData runs.
 * Each refresh rebuilds the slices, grows the palette with random colours when there are more
 * channels than colours, and reuses the chart's first data set once one exists. Each slice carries
 * its source record, so a tap can show that channel's name and count in a toast.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportChatVia;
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

/**
 * 会话渠道分布
 */
public class ChatChannelDisView extends BaseReportView {

    private PieChart mChart;

    private ArrayList<PieEntry> mListEntrys;
    /**
     * Built in initView from the library templates. It only ever grows, and it keeps across
     * refreshes so existing slices keep their colours.
     */
    private ArrayList<Integer> colors;

    public static ChatChannelDisView newInstance() {
        ChatChannelDisView chatCatalogView = new ChatChannelDisView();
        Bundle bundle = new Bundle();
        chatCatalogView.setArguments(bundle);
        return chatCatalogView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify eventBusNotify) {
        // Only notifications of type 40034 carry the channel list, and their obj is cast unchecked
        // to it.
        if (eventBusNotify.type == 40034) {
            List<ReportChatVia> channelDisList = (List<ReportChatVia>) eventBusNotify.obj;
            refreshData(channelDisList);
        }
    }

    /** 刷新饼状图数据 */
    private void refreshData(List<ReportChatVia> channelDisList) {
        // A null or empty list clears the chart instead.
        if (channelDisList != null && channelDisList.size() != 0) {
            mListEntrys = new ArrayList<PieEntry>();
            int chatAll = 0;
            for (ReportChatVia viaCatalog : channelDisList) {
                chatAll += viaCatalog.countChat;
            }
            // One twentieth of the total in integer division, so 200 chats gives 10 and fewer than
            // 20 chats gives 0.
            int catalogCount = chatAll / 20;
            for (ReportChatVia viaCatalog : channelDisList) {
                PieEntry pieEntryCatalog = new PieEntry(viaCatalog.countChat, viaCatalog.channel_name,
                        viaCatalog.countChat < catalogCount ? false : true);
                // The record is stored on the entry so the selection listener can cast it back.
                pieEntryCatalog.setData(viaCatalog);
                mListEntrys.add(pieEntryCatalog);
            }

            // Tops the palette up to one colour per channel. With 30 template colours and 33
            // channels, three random colours are added.
            if (colors.size() < channelDisList.size()) {
                int differ = channelDisList.size() - colors.size();
                for (int i = 0; i < differ; ++i) {
                    colors.add(Utils.getRandomColor());
                }
            }
            PieDataSet dataSet;
            // On later refreshes the slices and colours are swapped in place, and the chart is
            // told to recompute.
            if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
                dataSet = (PieDataSet) mChart.getData().getDataSetByIndex(0);
                dataSet.setValues(mListEntrys);
                dataSet.setColors(colors);
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
            } else {
                dataSet = new PieDataSet(mListEntrys, "");
                dataSet.setSliceSpace(0f);
                dataSet.setSelectionShift(5f);
                // add a lot of colors
                dataSet.setColors(colors);

    //                名称与外花瓣的显示样式
                dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                dataSet.setValueLineColor(Color.BLACK);
                dataSet.setValueLinePart1Length(0.6f);
                dataSet.setValueLineColor(Color.BLACK);

                PieData data = new PieData(dataSet);
                // Slice values are drawn as percentages, together with setUsePercentValues in
                // initView, but setDrawValues(false) hides the numbers, so only labels appear.
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(8f);
                data.setValueTextColor(Color.BLACK);
                data.setDrawValues(false);
                mChart.setData(data);

                // The listener is attached only when the data set is first created, and it stays
                // for the fragment's life.
                mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                    @Override
                    public void onValueSelected(Entry entry, Highlight h) {
                        ReportChatVia viaDisItem = (ReportChatVia) entry.getData();
                        if (viaDisItem != null) {
                            String text;
                            String channelName = viaDisItem.channel_name;
                            // An empty channel_name falls back to the raw channel field.
                            if (TextUtils.isEmpty(channelName)) {
                                channelName = viaDisItem.channel;
                            }
                            text = "渠道名：" + channelName + "\n会话数：" + viaDisItem.countChat;
                            showToast(text);
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                    }
                });
                // undo all highlights
                mChart.highlightValue(null, true);
            }

            mChart.invalidate();
        } else {
            mChart.clear();
        }
    }

    /** 初始化图表 */
    @Override
    protected void initView(View view) {
        mChart = (PieChart) view.findViewById(R.id.report_pie_chart);

        mChart.setExtraOffsets(5f, 5f, 5f, 5f);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawCenterText(false);

        mChart.getDescription().setEnabled(false);

        mChart.setRotationAngle(0);

        mChart.setNoDataText("无数据");

        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        mChart.setDrawEntryLabels(true);

        // The animation is started here, before any data exists, so it plays when the view is
        // first set up.
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(1f);
        l.setYOffset(0f);
        // The legend is configured but then disabled, so slices are identified only by their
        // outside labels.
        l.setEnabled(false);

        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(8f);
        mChart.setUsePercentValues(true);

        mChart.setDrawHoleEnabled(true);
        // The hole and its surrounding circle are transparent with equal radii, which draws a
        // plain ring.
        mChart.setHoleColor(Color.TRANSPARENT);

        mChart.setTransparentCircleColor(Color.TRANSPARENT);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(40f);
        mChart.setTransparentCircleRadius(40f);

        // Must run here, since refreshData reads and extends colors.
        initColors();
    }

    private void initColors() {
        colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        // Five template palettes plus holo blue form the default colours, assigned to slices in
        // order.
        colors.add(ColorTemplate.getHoloBlue());
    }
    @Override
    protected int getLayout() {
        return R.layout.report_pie_chart_view;
    }

    @Override
    public boolean canScrollVertically(int direction) {return false;}

    protected void getData() {}
}

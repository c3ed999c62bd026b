/*
 * Draws a pie chart of ticket counts per priority level, fed by an event bus message rather than
 * by a request of its own. getData first builds the list of priority options. It starts with five
 * defaults and replaces them with the options parsed from the cached "priority" custom field when
 * the cache holds ticket fields. initView configures the chart and fills the shared color palette.
 * refreshData then matches incoming rows to those options, builds one slice per option, and either
 * updates the existing data set in place or creates it once with a tap listener that shows a
 * toast. refreshData relies on mChart, colors and mPriorityList all being set before an event
 * arrives.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.report.ReportTicketPriority;
import com.valnerio.helpdesk.utility.GsonUtils;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class TicketPriorityView extends BaseReportView {

    /**
     * Holds the chart found in initView; refreshData dereferences it without a check, so events
     * must not reach this view before initView runs.
     */
    private PieChart mChart;
    /**
     * Rebuilt on every refresh, with one entry per priority option in mPriorityList order, then
     * handed to the data set.
     */
    private ArrayList<PieEntry> mListEntrys;

    public static TicketPriorityView newInstance() {
        TicketPriorityView agentView = new TicketPriorityView();
        agentView.setArguments(new Bundle());
        return agentView;
    }

    /**
     * Delivered on the main thread, so the chart is touched only from the UI thread; only events
     * of the matching type are handled, and their payload is cast unchecked to a list of priority
     * rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify notify) {
        if (notify.type == 40017) {
            refreshData((List<ReportTicketPriority>) notify.obj);
        }
    }

    /**
     * A null or empty list clears the chart so the no-data text shows instead of stale slices.
     */
    private void refreshData(List<ReportTicketPriority> dataList) {
        if (dataList == null || dataList.size() == 0) {
            mChart.clear();
            return;
        }
        // Total across all rows; a non-numeric ticketCount makes parseInt throw
        // NumberFormatException and aborts the refresh.
        int sum = 0;
        for (ReportTicketPriority data : dataList) {
            sum += Integer.parseInt(data.ticketCount);
        }

        int ticketCount;
        // One twentieth of the total by integer division, e.g. a total of 130 gives 6, so counts
        // below 6 are flagged on the entry.
        int otherDataCount = sum / 20;
        mListEntrys = new ArrayList<>();

        // Each configured priority gets a slice even when no row matches it, in which case its
        // count stays 0; when several rows share a priority only the first match is used.
        for (int i = 0, count = mPriorityList.size(); i < count; i++) {
            String priority = mPriorityList.get(i).name;
            ticketCount = 0;
            for (int j = 0; j < dataList.size(); j++) {
                if (Utils.equals(mPriorityList.get(i).value, dataList.get(j).priority)) {
                    ticketCount = Integer.parseInt(dataList.get(j).ticketCount);
                    break;
                }
            }
            boolean isValue = true;
            if (ticketCount < otherDataCount) {
                isValue = false;
            }
            // The ReportTicketPriority attached here carries the label and count that the
            // selection listener reads back for the toast.
            PieEntry pieEntry = new PieEntry(ticketCount, priority, isValue);
            pieEntry.setData(new ReportTicketPriority(priority, "" + ticketCount));
            mListEntrys.add(pieEntry);
        }
        // Pads the palette with random colors whenever there are more data rows than colors, so
        // the palette can grow across refreshes but never shrinks.
        if (colors.size() < dataList.size()) {
            int differ = dataList.size() - colors.size();
            for (int i = 0; i < differ; i++) {
                int color = Utils.getRandomColor();
                colors.add(color);
            }
        }

        // After the first refresh the same data set is reused: its values and colors are swapped,
        // and both the data and the chart are told to recompute before redrawing.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            PieDataSet set1 = (PieDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(mListEntrys);
            set1.setColors(colors);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // First refresh only: builds the data set with labels drawn outside the slices,
            // installs the tap listener and clears any highlight.
            PieDataSet dataSet = new PieDataSet(mListEntrys, "");
            dataSet.setSliceSpace(0f);
            dataSet.setSelectionShift(5f);
            dataSet.setColors(colors);
            dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setValueLineColor(Color.BLACK);
            dataSet.setValueLinePart1Length(0.6f);
            dataSet.setValueLineColor(Color.BLACK);
            PieData pieData = new PieData(dataSet);
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(8);
            pieData.setValueTextColor(Color.BLACK);
            pieData.setDrawValues(false);
            mChart.setData(pieData);
            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    ReportTicketPriority ticketPriority =
                            (ReportTicketPriority) e.getData();
                    // Entries built by refreshData carry a ReportTicketPriority; the null check
                    // skips entries without attached data.
                    if (ticketPriority != null) {
                        showToast("类型：" + ticketPriority.priority + "\n工单：" + ticketPriority.ticketCount);
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
            mChart.highlightValue(null, true);
        }
        mChart.invalidate();
    }

    @Override
    protected int getLayout() {
        return R.layout.report_pie_chart_view;
    }

    @Override
    protected void initView(View view) {
        mChart = view.findViewById(R.id.report_pie_chart);
        mChart.setExtraOffsets(5, 5, 5, 5);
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
        l.setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(8f);
        // Slice values are expressed as percentages of the total rather than raw counts.
        mChart.setUsePercentValues(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(0);
        mChart.setTransparentCircleColor(0);
        mChart.setTransparentCircleAlpha(110);
        mChart.setHoleRadius(40f);
        mChart.setTransparentCircleRadius(40f);
        // The palette must exist before refreshData runs, because refreshData reads it and extends
        // it.
        initColors();
    }

    private ArrayList<Integer> colors;

    /**
     * Concatenates several library color templates plus holo blue; slice i takes color i from this
     * list in order.
     */
    private void initColors() {
        colors = new ArrayList<>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.JOYFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.COLORFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.LIBERTY_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.PASTEL_COLORS) {
            colors.add(c);
        }
        colors.add(ColorTemplate.getHoloBlue());
    }

    @Override
    protected void getData() {
        // Defaults are added before the cache check, so a view without cached ticket fields still
        // has five priorities to match against.
        initDefaultPriority();
        if (CustomFieldCache.getInstance().isGetTicketField()) {
            List<CustomField> dataList = CustomFieldCache.getInstance().getTicketFields();
            fillCustomFields(dataList);
        }
    }

    /**
     * Priority options as name/value pairs: the name becomes the slice label, and the value is
     * compared with each row's priority field.
     */
    private List<NameValue> mPriorityList = new ArrayList<>();

    private void initDefaultPriority() {
        mPriorityList.add(new NameValue("P1", "P1"));
        mPriorityList.add(new NameValue("P2", "P2"));
        mPriorityList.add(new NameValue("P3", "P3"));
        mPriorityList.add(new NameValue("P4", "P4"));
        mPriorityList.add(new NameValue("P5", "P5"));
    }

    /**
     * 填充自定义字段
     */
    private void fillCustomFields(List<CustomField> dataList) {
        // Every field whose system key is "priority" replaces the list, so when there are several
        // such fields the last one wins.
        for (CustomField customField : dataList) {
            if (!TextUtils.isEmpty(customField.systemFieldKey)) {
                if ("priority".equals(customField.systemFieldKey)) {
                    mPriorityList = parsingFixedOption(customField.customFieldOptions);
                }
            }
        }
    }

    /**
     * json转换对象
     */
    private List<NameValue> parsingFixedOption(String json) {
        List<NameValue> nameValueList;
        Type type = new TypeToken<List<NameValue>>() {
        }.getType();
        // Parses the field's option JSON into name/value pairs; on malformed JSON it prints the
        // stack trace and returns the current list unchanged.
        try {
            Gson gson = GsonUtils.getGsonUtils();
            nameValueList = NBSGsonInstrumentation.fromJson(gson, json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            nameValueList = mPriorityList;
        }
        return nameValueList;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}

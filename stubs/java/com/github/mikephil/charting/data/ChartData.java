// Stand-in for MPAndroidChart (not to be had here): a chart's data sets and how their values are written.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends IDataSet> {
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private final List<T> mDataSets;
    private IValueFormatter mFormatter;

    public ChartData(List<? extends T> dataSets) {
        mDataSets = new ArrayList<T>(dataSets);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return getDataSets().size();
    }

    public T getDataSetByIndex(int index) {
        return getDataSets().get(index);
    }

    /** Nothing to recompute: the chart reads the entries when it draws. */
    public void notifyDataChanged() {
    }

    public float getXMax() {
        float max = 0f;
        for (int i = 0; i < getDataSetCount(); i++) {
            max = i == 0 ? getDataSetByIndex(i).getXMax() : Math.max(max, getDataSetByIndex(i).getXMax());
        }
        return max;
    }

    public void setDrawValues(boolean enabled) {
        for (T set : getDataSets()) {
            set.setDrawValues(enabled);
        }
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mFormatter = formatter;
    }

    public String formatValue(float value, Entry entry) {
        return mFormatter != null ? mFormatter.getFormattedValue(value, entry) : FORMAT.format(value);
    }

    /**
     * Text size and colour (next method) are ignored here, while MPAndroidChart applies them to
     * every data set.
     */
    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}

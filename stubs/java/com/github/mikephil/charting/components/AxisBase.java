// Stand-in for MPAndroidChart (not to be had here): an axis's bounds, label count, step and label formatter; grid styling is accepted and not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private float mMinimum = Float.NaN;
    private float mMaximum = Float.NaN;
    private float mGranularity = 1f;
    private int mLabelCount = 6;
    private IAxisValueFormatter mFormatter;

    public void setAxisMinimum(float min) {
        mMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mMaximum = max;
    }

    /** The set minimum, or NaN when the data decide. */
    public float getAxisMinimum() {
        return mMinimum;
    }

    /** The set maximum, or NaN when the data decide. */
    public float getAxisMaximum() {
        return mMaximum;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return mFormatter != null ? mFormatter.getFormattedValue(value, this) : FORMAT.format(value);
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void removeAllLimitLines() {
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }
}

/*
 * Wheel adapter over a range of integers; changing the range, format or label makes the wheel
 * refresh.
 */
package com.valnerio.helpdesk.widget.datetimeview;

import android.content.Context;

/**
 * Wheel of the integers min..max; item i shows min + i in the format, followed by the label.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int mMinValue;
    private int mMaxValue;
    private String mFormat;
    private String mLabel;

    public NumericWheelAdapter(Context context) {
        super(context);
    }

    public void setData(int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
        notifyDataChangedEvent();
    }

    public void setValue(int minValue, int maxValue) {
        setData(minValue, maxValue, null);
    }

    public void setLabel(String label) {
        mLabel = label;
        notifyDataChangedEvent();
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = mMinValue + index;
        // With min 1 and format "%02d", index 4 gives "05", and with label "h" it becomes "05h".
        String text = mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
        return mLabel != null ? text + mLabel : text;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included: 1..12 gives 12 items, and min equal to max gives one.
        return mMaxValue - mMinValue + 1;
    }
}

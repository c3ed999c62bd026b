// Stand-in for MPAndroidChart (not to be had here): a slice's value, with an optional label and data.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private String mLabel;

    public PieEntry(float value) {
        super(0f, value);
    }

    public PieEntry(float value, String label, Object data) {
        super(0f, value);
        mLabel = label;
        setData(data);
    }

    public String getLabel() {
        return mLabel;
    }
}

// Stand-in for MPAndroidChart (not to be had here): a bar's value at an x.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}

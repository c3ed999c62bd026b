// Stand-in for MPAndroidChart (not to be had here): a y axis, left or right; the space it leaves above the data is honoured.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float mSpaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
    }

    /** Space above the highest value, in percent of it. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    public void setDrawZeroLine(boolean enabled) {
    }
}

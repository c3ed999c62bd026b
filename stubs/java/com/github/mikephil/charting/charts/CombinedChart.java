// Stand-in for MPAndroidChart (not to be had here): bars and lines in one chart (bars first).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder {
        BAR, LINE
    }

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedData getCombinedData() {
        return mData;
    }

    @Override
    protected float getBarWidth() {
        return mData.getBarData() != null ? mData.getBarData().getBarWidth() : super.getBarWidth();
    }

    /**
     * The order is ignored here, unlike MPAndroidChart, which draws the layers in the order given.
     */
    public void setDrawOrder(DrawOrder[] order) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }
}

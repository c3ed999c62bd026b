// Stand-in for MPAndroidChart (not to be had here): a chart of bars and lines over an x axis and
// a left and a right y axis; bars and lines are scaled to the data (or the axes' set bounds), in the
// data sets' colours, with x labels below and y labels beside; the marker is drawn at the selected value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private MarkerView mMarker;
    private final RectF mContent = new RectF();
    private float mXMin;
    private float mXMax;
    private final float[] mYMin = new float[2];
    private final float[] mYMax = new float[2];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /** There is no zoom to reset. */
    public void fitScreen() {
        invalidate();
    }

    /**
     * Ignored here, since this chart never zooms; in MPAndroidChart this turns scaling on both
     * axes on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart this fills the grid area with a background colour.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The bars' width in x units. */
    protected float getBarWidth() {
        return 0.85f;
    }

    private static float pick(float set, float auto) {
        return Float.isNaN(set) ? auto : set;
    }

    private float px(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float py(float y, int axis) {
        return mContent.bottom - (y - mYMin[axis]) / (mYMax[axis] - mYMin[axis]) * mContent.height();
    }

    private void computeRanges() {
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float[] yMin = new float[2];
        float[] yMax = new float[2];
        for (IDataSet set : mData.getDataSets()) {
            int a = set.getAxisDependency().ordinal();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin[a] = Math.min(yMin[a], e.getY());
                yMax[a] = Math.max(yMax[a], e.getY());
            }
        }
        mXMin = pick(mXAxis.getAxisMinimum(), xMin - 0.5f);
        mXMax = pick(mXAxis.getAxisMaximum(), xMax + 0.5f);
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1;
        }
        for (int a = 0; a < 2; a++) {
            YAxis axis = a == 0 ? mAxisLeft : mAxisRight;
            mYMin[a] = pick(axis.getAxisMinimum(), yMin[a]);
            mYMax[a] = pick(axis.getAxisMaximum(), yMax[a] + (yMax[a] - mYMin[a]) * axis.getSpaceTop() / 100f);
            if (mYMax[a] <= mYMin[a]) {
                mYMax[a] = mYMin[a] + 1;
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        computeRanges();
        float text = mPaint.getTextSize();
        mContent.set(mAxisLeft.isEnabled() ? text * 4 : text, text,
                getWidth() - (mAxisRight.isEnabled() ? text * 4 : text), getHeight() - text * 2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);
        // Only a base line is drawn here, with no grid lines, which MPAndroidChart draws on its
        // axes by default.
        canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        if (mXAxis.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(mXAxis.getGranularity(),
                    (float) Math.ceil((mXMax - mXMin) / Math.max(1, mXAxis.getLabelCount())));
            for (float x = (float) Math.ceil(mXMin); x <= mXMax; x += step) {
                // X labels always sit below the chart here; MPAndroidChart's x axis puts them at
                // the top unless its position is set.
                canvas.drawText(mXAxis.getFormattedLabel(x), px(x), mContent.bottom + text * 1.5f, mPaint);
            }
        }
        for (int a = 0; a < 2; a++) {
            YAxis axis = a == 0 ? mAxisLeft : mAxisRight;
            if (axis.isEnabled()) {
                mPaint.setTextAlign(a == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                int n = Math.max(2, axis.getLabelCount());
                for (int i = 0; i < n; i++) {
                    float v = mYMin[a] + (mYMax[a] - mYMin[a]) * i / (n - 1);
                    canvas.drawText(axis.getFormattedLabel(v), a == 0 ? mContent.left - text / 2 : mContent.right + text / 2,
                            py(v, a) + text / 3, mPaint);
                }
            }
        }

        List<? extends IDataSet> sets = mData.getDataSets();
        int bars = 0;
        for (IDataSet set : sets) {
            if (set instanceof IBarDataSet) {
                bars++;
            }
        }
        int bar = 0;
        for (IDataSet set : sets) {
            int a = set.getAxisDependency().ordinal();
            if (set instanceof IBarDataSet) {
                float width = getBarWidth() / bars;
                float base = py(Math.max(mYMin[a], Math.min(0, mYMax[a])), a);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float left = e.getX() - getBarWidth() / 2 + bar * width;
                    float top = py(e.getY(), a);
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor(i));
                    canvas.drawRect(px(left), Math.min(top, base), px(left + width), Math.max(top, base), mPaint);
                    drawValue(canvas, set, e, e.getY(), px(left + width / 2), top - text / 3);
                }
                bar++;
            } else {
                Path path = new Path();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (i == 0) {
                        path.moveTo(px(e.getX()), py(e.getY(), a));
                    } else {
                        path.lineTo(px(e.getX()), py(e.getY(), a));
                    }
                }
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(1.5f * mDensity);
                mPaint.setColor(set.getColor(0));
                canvas.drawPath(path, mPaint);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor(0));
                    canvas.drawCircle(px(e.getX()), py(e.getY(), a), 2.5f * mDensity, mPaint);
                    drawValue(canvas, set, e, e.getY(), px(e.getX()), py(e.getY(), a) - text / 2);
                }
            }
        }

        Entry e = mHighlight == null ? null : getEntryForHighlight(mHighlight);
        if (mMarker != null && e != null) {
            int a = mData.getDataSetByIndex(mHighlight.getDataSetIndex()).getAxisDependency().ordinal();
            mMarker.refreshContent(e, mHighlight);
            mMarker.draw(canvas, px(e.getX()), py(e.getY(), a));
        }
    }

    /** The entry nearest the tap along x, then along y. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<? extends IDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet set = sets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(px(e.getX()) - x);
                float dy = Math.abs(py(e.getY(), set.getAxisDependency().ordinal()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }
}

// Stand-in for MPAndroidChart (not to be had here): draws its entries' shares as slices (a ring
// when the hole is on), with entry labels, values and the centre text as set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private CharSequence mCenterText;
    private boolean mDrawCenterText = true;
    private boolean mDrawHole = true;
    private boolean mDrawEntryLabels = true;
    private boolean mUsePercentValues;
    private float mHoleRadius = 50f;
    private float mRotationAngle = 270f;
    private int mHoleColor = Color.WHITE;
    private int mEntryLabelColor = Color.WHITE;
    private final float[] mOffsets = new float[4];
    private final RectF mCircle = new RectF();
    private float mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** The hole's radius in percent of the pie's. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    /**
     * Ignored here; MPAndroidChart sets the entry labels' text size with it.
     */
    public void setEntryLabelTextSize(float size) {
    }

    /** Values are written as percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /**
     * Ignored here, while MPAndroidChart lets the user turn the pie by dragging when this is on.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsets[0] = left;
        mOffsets[1] = top;
        mOffsets[2] = right;
        mOffsets[3] = bottom;
    }

    /**
     * The transparent circle's colour, alpha and radius are all ignored in this stub, whereas
     * MPAndroidChart draws a translucent ring around the hole with them.
     */
    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getY();
        }
        return total;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float left = mOffsets[0] * mDensity;
        float top = mOffsets[1] * mDensity;
        float right = getWidth() - mOffsets[2] * mDensity;
        float bottom = getHeight() - mOffsets[3] * mDensity;
        float radius = Math.min(right - left, bottom - top) / 2f;
        mRadius = radius;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float inner = mDrawHole ? radius * mHoleRadius / 100f : 0f;
        float ring = (radius + inner) / 2f;
        mCircle.set(cx - ring, cy - ring, cx + ring, cy + ring);
        PieDataSet set = mData.getDataSet();
        float total = total(set);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = total > 0 ? 360f * set.getEntryForIndex(i).getY() / total : 0f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(radius - inner);
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mCircle, angle, sweep, false, mPaint);
            angle += sweep;
        }
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = total > 0 ? 360f * e.getY() / total : 0f;
            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) Math.cos(mid) * ring;
            float y = cy + (float) Math.sin(mid) * ring;
            if (mDrawEntryLabels && e.getLabel() != null) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mEntryLabelColor);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), x, y, mPaint);
                y += mPaint.getTextSize();
            }
            drawValue(canvas, set, e, mUsePercentValues && total > 0 ? e.getY() / total * 100f : e.getY(), x, y);
            angle += sweep;
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, inner, mPaint);
        }
        if (mDrawCenterText && mCenterText != null) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mCenterText.toString(), cx, cy + mPaint.getTextSize() / 3, mPaint);
        }
    }

    /** A highlight's x is its slice's index. */
    @Override
    protected Entry getEntryForHighlight(Highlight high) {
        int index = (int) high.getX();
        return mData != null && index < mData.getDataSet().getEntryCount() ? mData.getDataSet().getEntryForIndex(index) : null;
    }

    /** The slice under the point, by its angle from the centre. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - mCircle.centerX();
        float dy = y - mCircle.centerY();
        PieDataSet set = mData.getDataSet();
        float total = total(set);
        if (total <= 0 || Math.hypot(dx, dy) > mRadius) {
            return null;
        }
        float angle = (((float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            start += 360f * set.getEntryForIndex(i).getY() / total;
            if (angle < start) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
        }
        return null;
    }
}

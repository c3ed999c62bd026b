// Stand-in for circleprogress's DonutProgress (not served here): a ring that fills with the progress, the percentage
// written in its middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mStroke;
    private int mMax = 100;
    private float mProgress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    /**
     * Styling attributes from the layout are ignored here; the library's DonutProgress reads its
     * colours, stroke widths and text settings from them.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStroke = 6 * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = Math.min(progress, mMax);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mStroke / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(half, half, getWidth() - half, getHeight() - half, -90, 360, false, mPaint);
        mPaint.setColor(Color.rgb(66, 145, 241));
        canvas.drawArc(half, half, getWidth() - half, getHeight() - half, -90, 360 * mProgress / mMax, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(getHeight() / 5f);
        canvas.drawText((int) (100 * mProgress / mMax) + "%", getWidth() / 2f,
                getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}

/*
 * Splits its width evenly among the titles and draws them, highlighting and underlining the
 * selected one and optionally putting a red dot beside any title. Selection flows both ways with a
 * bound ViewPager. A tap calls setTabIndex, which moves the pager, and the pager's onPageSelected
 * updates mIndex and redraws. All three pager callbacks are forwarded to an optional outside
 * listener. mTips is kept the same length as mTitles so onDraw can index both together.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 标签栏：等分显示标题，选中项下方有指示线，标题右上角可显示提示红点；与 ViewPager 双向联动
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {

    private static final int COLOR_ACTIVE = Color.parseColor("#2196F3");
    private static final int COLOR_INACTIVE = Color.parseColor("#666666");

    /**
     * Empty arrays instead of null let onDraw and onTouchEvent run safely before setTitles is
     * called.
     */
    private String[] mTitles = new String[0];
    private boolean[] mTips = new boolean[0];
    private int mIndex;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used for the 44 dp default height and for the dot and underline sizes.
     */
    private final float mDensity;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The 15 sp text size uses scaledDensity, so it follows the user's font scale.
        mPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTitles(String... titles) {
        mTitles = titles;
        boolean[] tips = new boolean[titles.length];
        // Dot flags are kept for indices that still exist; new tabs start without a dot and extra
        // flags are dropped.
        System.arraycopy(mTips, 0, tips, 0, Math.min(mTips.length, tips.length));
        mTips = tips;
        invalidate();
    }

    /**
     * Shows or hides the red dot beside the title at index.
     */
    public void setTitlesTip(int index, boolean show) {
        if (index >= 0 && index < mTips.length) {
            mTips[index] = show;
            invalidate();
        }
    }

    /**
     * Selects the tab; with a bound pager the pager follows (force: even when already selected).
     */
    public void setTabIndex(int index, boolean force) {
        if (index == mIndex && !force) {
            return;
        }
        mIndex = index;
        // The pager is moved only when it is on another page. Its onPageSelected then sets the
        // same index again.
        if (mViewPager != null && mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Takes the pager's current page directly rather than through setTabIndex, so the pager is
        // not moved.
        mIndex = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mIndex = position;
        invalidate();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (44 * mDensity), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mTitles.length > 0) {
            // Maps x to a tab: width 300, three titles and x 250 give 250/300*3 = 2.5, truncated
            // to 2. The clamp covers releases outside the view.
            int index = (int) (event.getX() / getWidth() * mTitles.length);
            setTabIndex(Math.max(0, Math.min(index, mTitles.length - 1)), false);
        }
        // Always true so the view keeps getting the gesture up to ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitles.length == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / mTitles.length;
        // Ascent is negative, so this puts the baseline where the middle of the text sits at half
        // the height.
        float baseline = (getHeight() - mPaint.descent() - mPaint.ascent()) / 2;
        for (int i = 0; i < mTitles.length; i++) {
            float center = tabWidth * i + tabWidth / 2;
            mPaint.setColor(i == mIndex ? COLOR_ACTIVE : COLOR_INACTIVE);
            canvas.drawText(mTitles[i], center, baseline, mPaint);
            if (mTips[i]) {
                mPaint.setColor(Color.RED);
                // The dot has a 3 dp radius and sits 4 dp right of the title's right edge, at the
                // ascent line above the baseline.
                canvas.drawCircle(center + mPaint.measureText(mTitles[i]) / 2 + 4 * mDensity,
                        baseline + mPaint.ascent(), 3 * mDensity, mPaint);
            }
        }
        mPaint.setColor(COLOR_ACTIVE);
        // The underline is 2 dp tall at the bottom and covers the middle half of the selected tab,
        // from one quarter to three quarters of its width.
        canvas.drawRect(tabWidth * mIndex + tabWidth / 4, getHeight() - 2 * mDensity,
                tabWidth * (mIndex + 1) - tabWidth / 4, getHeight(), mPaint);
    }
}

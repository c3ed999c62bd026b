/*
 * Scrolls itself with scrollTo, from 0 up to the top of its last child, to slide the header
 * children out of view. onInterceptTouchEvent decides once per drag, after the touch slop, whether
 * to take the gesture; onTouchEvent then moves scrollY by the finger delta. The delegate reports
 * whether the inner content can still scroll up.
 */
package com.valnerio.helpdesk.widget.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可折叠头部的纵向布局：最后一个子视图（如标签栏加分页）占满整个高度，其上的子视图为头部。
 * 向上拖动先把头部推出屏幕，之后交给内容滚动；向下拖动时内容已到顶（见 CanScrollVerticallyDelegate）才展开头部。
 */
public class ScrollableLayout extends LinearLayout {

    private CanScrollVerticallyDelegate mDelegate;
    private final int mTouchSlop;
    private float mLastY;
    private float mDownY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            // Re-measured to the full inner height, so that once the header is scrolled away it
            // fills the view.
            last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                            MeasureSpec.EXACTLY));
        }
    }

    private int getMaxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        // The last child's top equals the header height, which is the farthest scroll.
        return Math.max(0, getChildAt(getChildCount() - 1).getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    // Resetting here makes the first scroll step start from this event, so the
                    // content does not jump by the slop.
                    mLastY = ev.getY();
                    if (dy < 0) {
                        // Finger moving up: intercept while the header is not fully hidden.
                        return getScrollY() < getMaxScrollY();
                    }
                    // Finger moving down: intercept only when scrolled and the content is at its
                    // top; with no delegate, the content counts as at its top.
                    return getScrollY() > 0 && (mDelegate == null || !mDelegate.canScrollVertically(-1));
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) (getScrollY() - (event.getY() - mLastY));
                // For example, with a 200px header and scrollY 150, a finger moving up 80px gives
                // 230, which is clamped to 200.
                scrollTo(0, Math.max(0, Math.min(y, getMaxScrollY())));
                mLastY = event.getY();
                break;
        }
        return true;
    }
}

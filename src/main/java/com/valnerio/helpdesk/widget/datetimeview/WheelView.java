/*
 * Draws adapter item views straight onto the canvas as a vertical picker centred on mCurrentItem.
 * While dragging, finger travel is kept in mDragOffset and every row is drawn shifted by it. On
 * release the offset is rounded to whole rows, folded into mCurrentItem and reset to zero. A tap
 * above or below the middle row jumps by that many rows. Listeners hear when a drag starts, and
 * when a drag or a tap selection finishes.
 */
package com.valnerio.helpdesk.widget.datetimeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示 5 行，中间一行为当前项。上下拖动选择，松手后对齐到最近一项；点击上下行可直接选中。
 * The items are the adapter's views, drawn one row high.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    /**
     * Finger travel in pixels since the drag began, positive downwards; zero when no drag is
     * active.
     */
    private float mDragOffset;
    private float mLastY;
    private float mDownY;
    private boolean mScrolling;
    /**
     * Holds the five visible rows plus one beyond each edge, so a row partly dragged into view is
     * still drawn; each slot's last view is handed back to the adapter for reuse.
     */
    private final View[] mItemViews = new View[VISIBLE_ITEMS + 2];
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint mLinePaint = new Paint();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-clamps the selection when the adapter's item count changes.
            setCurrentItem(mCurrentItem);
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Cached views came from the old adapter, so they must not be offered to the new one for
        // reuse.
        for (int i = 0; i < mItemViews.length; i++) {
            mItemViews[i] = null;
        }
        setCurrentItem(mCurrentItem);
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Selects the item, kept within the adapter's items.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items, count - 1 is -1 and the clamp gives 0; index 12 with 10 items gives 9.
        mCurrentItem = Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // At least 1, so touch and draw code never divide by zero before layout.
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (VISIBLE_ITEMS * 30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger is more than a quarter row from the down
                // point, so a tap with slight jitter still counts as a tap.
                if (!mScrolling && Math.abs(event.getY() - mDownY) > itemHeight / 4f) {
                    mScrolling = true;
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                if (mScrolling) {
                    mDragOffset += event.getY() - mLastY;
                    // Keeps a real item under the centre. With item 3 of 10 and 60px rows, the
                    // offset stays between -360 (last item) and 180 (item 0).
                    float max = mCurrentItem * itemHeight;
                    float min = (mCurrentItem - getItemsCount() + 1) * itemHeight;
                    mDragOffset = Math.max(min, Math.min(mDragOffset, max));
                    invalidate();
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    // An offset of 95px over 60px rows rounds 1.58 to 2, so the item two before
                    // the current one is selected.
                    setCurrentItem(mCurrentItem - Math.round(mDragOffset / itemHeight));
                    mDragOffset = 0;
                    mScrolling = false;
                    for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                        l.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // In a 300px view with 60px rows, a tap at y=250 gives round(100/60)=2,
                    // selecting two items ahead; a tap inside the middle row gives 0 and changes
                    // nothing.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    if (rows != 0) {
                        setCurrentItem(mCurrentItem + rows);
                        for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                            l.onScrollingFinished(this);
                        }
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        int width = getWidth();
        float centerTop = (getHeight() - itemHeight) / 2f;
        canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, mLinePaint);
        if (mAdapter == null) {
            return;
        }
        int shift = Math.round(mDragOffset / itemHeight);
        // This is one row above the top visible row. Item 5 with no drag gives 2, so the seven
        // slots cover items 2 to 8.
        int first = mCurrentItem - shift - VISIBLE_ITEMS / 2 - 1;
        for (int i = 0; i < mItemViews.length; i++) {
            int index = first + i;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            View view = mAdapter.getItem(index, mItemViews[i], null);
            if (view == null) {
                continue;
            }
            mItemViews[i] = view;
            // The view is not added as a child here, so it is sized to exactly one row before each
            // draw.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            float top = centerTop + (index - mCurrentItem) * itemHeight + mDragOffset;
            int count = canvas.save();
            canvas.translate(0, top);
            view.draw(canvas);
            canvas.restoreToCount(count);
        }
    }
}

// Stand-in for AndroidX's SwipeRefreshLayout (not served here): holds one child; a downward drag while the child is
// at its top reports onRefresh, and a ring is drawn at the top while refreshing.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private final float mDensity;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private int mColor = Color.GRAY;
    private int mBackgroundColor = Color.WHITE;
    private float mDownY;
    private boolean mPulling;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first color is used; AndroidX cycles its spinner through all the given colors.
        mColor = getContext().getColor(colorResIds[0]);
        invalidate();
    }

    public void setProgressBackgroundColorSchemeResource(int colorRes) {
        mBackgroundColor = getContext().getColor(colorRes);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    /** Follows a gesture that starts with the child at its top; a long enough pull reports a refresh. */
    private boolean track(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getChildCount() == 0 || getChildAt(0).canScrollVertically(-1)) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mPulling |= dy > mTouchSlop;
                break;
            case MotionEvent.ACTION_UP:
                if (mPulling && dy > 64 * mDensity) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mPulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRefreshing) {
            float cx = getWidth() / 2f;
            float cy = 40 * mDensity;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBackgroundColor);
            canvas.drawCircle(cx, cy, 20 * mDensity, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3 * mDensity);
            mPaint.setColor(mColor);
            float r = 10 * mDensity;
            // A fixed three-quarter arc with no rotation, unlike AndroidX's spinning indicator;
            // nothing is drawn during the pull itself, whereas AndroidX shows the circle following
            // the finger.
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 270, false, mPaint);
        }
    }
}

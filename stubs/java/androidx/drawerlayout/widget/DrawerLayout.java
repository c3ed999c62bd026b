// Stand-in for AndroidX's DrawerLayout (not served here): a child with layout_gravity start/left (or end/right) is a
// drawer, hidden while closed and drawn over a dimmed content while open; a touch outside an open drawer closes it.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    private View mOpenDrawer;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                    getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
                // AndroidX keeps closed drawers laid out off screen rather than GONE.
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * Any view is accepted and shown at once; AndroidX animates the slide and rejects a non-drawer
     * view with IllegalArgumentException.
     */
    public void openDrawer(View drawerView) {
        mOpenDrawer = drawerView;
        drawerView.setVisibility(VISIBLE);
        drawerView.bringToFront();
        invalidate();
    }

    public void closeDrawer(View drawerView) {
        drawerView.setVisibility(GONE);
        if (mOpenDrawer == drawerView) {
            mOpenDrawer = null;
        }
        invalidate();
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView == mOpenDrawer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOpenDrawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (ev.getX() < mOpenDrawer.getLeft() || ev.getX() > mOpenDrawer.getRight())) {
            closeDrawer(mOpenDrawer);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == mOpenDrawer) {
            canvas.drawColor(0x99000000);
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}

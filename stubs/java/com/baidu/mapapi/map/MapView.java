// Stand-in for the Baidu map SDK (not to be had here): a view that draws its map plainly (a plain ground,
// the markers' images at their points and the device's dot) around the status's centre, and moves
// the centre when dragged.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX;
    private float mLastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Empty here, with nothing to pause or resume, while the Baidu MapView relies on these calls
     * to follow the activity's lifecycle.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Releases nothing here; in the Baidu SDK this frees the map's resources when the activity is
     * destroyed.
     */
    public void onDestroy() {
    }

    /** Pixels per degree at the status's zoom. */
    private double scale() {
        return 256 * Math.pow(2, mMap.mStatus.zoom) / 360;
    }

    private float x(double longitude) {
        return (float) (getWidth() / 2f + (longitude - mMap.mStatus.target.longitude) * scale());
    }

    private float y(double latitude) {
        return (float) (getHeight() / 2f - (latitude - mMap.mStatus.target.latitude) * scale());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(236, 234, 226));
        for (Marker marker : mMap.mMarkers) {
            MarkerOptions options = marker.mOptions;
            Bitmap icon = options.mIcon != null ? options.mIcon.getBitmap(getContext()) : null;
            if (options.mPosition != null && icon != null) {
                canvas.drawBitmap(icon, x(options.mPosition.longitude) - icon.getWidth() / 2f,
                        y(options.mPosition.latitude) - icon.getHeight(), mPaint);
            }
        }
        if (mMap.mMyLocationEnabled && mMap.mMyLocation != null) {
            mPaint.setColor(Color.rgb(40, 120, 230));
            canvas.drawCircle(x(mMap.mMyLocation.longitude), y(mMap.mMyLocation.latitude),
                    6 * getResources().getDisplayMetrics().density, mPaint);
        }
    }

    /**
     * Only a one-finger drag is handled here; the Baidu map also zooms on a pinch or a double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BaiduMap.OnMapStatusChangeListener listener = mMap.mStatusListener;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onMapStatusChangeStart(mMap.mStatus);
                    listener.onMapStatusChangeStart(mMap.mStatus, BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LatLng target = mMap.mStatus.target;
                mMap.mStatus = new MapStatus(new LatLng(target.latitude + (event.getY() - mLastY) / scale(),
                        target.longitude - (event.getX() - mLastX) / scale()), mMap.mStatus.zoom);
                invalidate();
                if (listener != null) {
                    listener.onMapStatusChange(mMap.mStatus);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onMapStatusChangeFinish(mMap.mStatus);
                }
                break;
            default:
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}

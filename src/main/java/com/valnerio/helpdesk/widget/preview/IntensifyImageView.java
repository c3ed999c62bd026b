/*
 * Displays a bitmap decoded from a file through an image matrix built in two parts. mBaseMatrix
 * fits the image to the view for the chosen scale type, and mMatrix holds the user's zoom and pan
 * on top of it, with mScale tracking the zoom between 1 and 4. Every change goes through
 * applyMatrix, which combines both and shifts the result back inside the view. resetMatrix
 * rebuilds the fit and drops the zoom whenever the image, the scale type or the view size changes.
 */
package com.valnerio.helpdesk.widget.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 图片预览视图：从文件加载图片（大图按屏幕尺寸采样），双指缩放、拖动，双击在原始大小与放大两倍间切换
 */
public class IntensifyImageView extends ImageView implements IntensifyImage {

    private static final float MAX_SCALE = 4f;

    private IntensifyImage.ScaleType mScaleType = IntensifyImage.ScaleType.FIT_CENTER;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public IntensifyImageView(Context context) {
        this(context, null);
    }

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX mode makes setImageMatrix control where the drawable is drawn.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives distance as the previous position minus the current one,
                // so it is negated to follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1.01 (allowing for float error), the factor 1/mScale returns to the fit,
                // e.g. 1/3 from 3x; otherwise it zooms to 2x about the tap.
                zoom(mScale > 1.01f ? 1f / mScale : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setScaleType(IntensifyImage.ScaleType scaleType) {
        mScaleType = scaleType;
        resetMatrix();
    }

    @Override
    public void setImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Doubles the sample size until the longer side is at most twice the longer screen side.
        // On a 1080x1920 screen the limit is 3840, so an 8000px image decodes with inSampleSize 4
        // at 2000px.
        int maxSide = 2 * Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        setImageBitmap(bitmap);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        mBaseMatrix.reset();
        mMatrix.reset();
        mScale = 1f;
        if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
            float dw = getDrawable().getIntrinsicWidth();
            float dh = getDrawable().getIntrinsicHeight();
            // Fits the whole image. FIT_AUTO switches to a width fit when the width-fitted image
            // is taller than the view: a 500x2000 image in a 1000x2000 view gives 1, then 2,
            // because 4000 > 2000.
            float fitScale = Math.min(getWidth() / dw, getHeight() / dh);
            if (mScaleType == IntensifyImage.ScaleType.FIT_AUTO && dh * getWidth() / dw > getHeight()) {
                fitScale = getWidth() / dw;
            }
            mBaseMatrix.setScale(fitScale, fitScale);
        }
        applyMatrix();
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the resulting zoom, not the factor. At 3x a factor of 2 gives 4x, so the matrix
        // scales by 4/3 about the focus.
        float scale = Math.max(1f, Math.min(mScale * factor, MAX_SCALE));
        mMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        applyMatrix();
    }

    /**
     * Keeps the image from leaving gaps: a side smaller than the view is centred, a larger one
     * stays over the whole view.
     */
    private void applyMatrix() {
        // Works on a copy, so mBaseMatrix itself is never changed here.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mMatrix);
        if (getDrawable() != null) {
            RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            m.mapRect(rect);
            // A narrower side is centred; a wider one is pulled back so no gap shows. With width
            // 1000 and the image spanning 100 to 1600, dx = -100.
            float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                    : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
            float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                    : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
            // The correction also goes into mMatrix, so the next gesture starts from the clamped
            // position.
            mMatrix.postTranslate(dx, dy);
            m.postTranslate(dx, dy);
        }
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Pan and double tap are ignored while a pinch is in progress, so the two gestures do not
        // fight.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }
}

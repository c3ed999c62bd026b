/*
 * Keeps the signature in an offscreen ARGB bitmap the size of the view. Touch events draw strokes
 * into it through mSignatureCanvas, and onDraw copies it to the screen. ensureBitmap creates the
 * bitmap lazily from the current size, and onSizeChanged replaces it, copying old strokes in from
 * the top-left corner. The export methods build new bitmaps from it, and the listener hears when a
 * stroke starts, when it ends and when the pad is cleared.
 */
package com.valnerio.helpdesk.widget.signature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名板：手指书写笔迹，可取出白底或透明底的签名图片、清除，或以已有图片作为签名
 */
public class SignaturePad extends View {

    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }

    private OnSignedListener mOnSignedListener;
    private Bitmap mSignatureBitmap;
    private Canvas mSignatureCanvas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX;
    private float mLastY;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mOnSignedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap old = mSignatureBitmap;
        // Set to null first, so ensureBitmap builds a bitmap of the new size instead of keeping
        // the old one.
        mSignatureBitmap = null;
        if (w > 0 && h > 0) {
            ensureBitmap();
            if (old != null) {
                // Old strokes keep their position; any part outside a smaller pad is cut off.
                mSignatureCanvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    /**
     * Needs a non-zero view size, since a bitmap with zero width or height cannot be created; each
     * of its three callers checks this first.
     */
    private void ensureBitmap() {
        if (mSignatureBitmap == null) {
            mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mSignatureCanvas = new Canvas(mSignatureBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        ensureBitmap();
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastX = x;
                mLastY = y;
                // A dot is drawn so that a plain tap still leaves a mark.
                mSignatureCanvas.drawPoint(x, y, mPaint);
                if (mOnSignedListener != null) {
                    mOnSignedListener.onStartSigning();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mSignatureCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                mSignatureCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
                if (mOnSignedListener != null) {
                    mOnSignedListener.onSigned();
                }
                break;
            default:
                // Other actions, including cancel, are not consumed and do not call onSigned.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSignatureBitmap != null) {
            canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
        }
    }

    public void clear() {
        if (mSignatureBitmap != null) {
            mSignatureBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
        // onClear is called even when no bitmap exists yet.
        if (mOnSignedListener != null) {
            mOnSignedListener.onClear();
        }
    }

    /**
     * The signature on a white background, pad-sized; null before the pad has a size.
     */
    public Bitmap getSignatureBitmap() {
        if (mSignatureBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mSignatureBitmap.getWidth(), mSignatureBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes down first, then the strokes over it, in a new bitmap, so the pad's own
        // bitmap stays transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
        return bitmap;
    }

    /**
     * The signature on a transparent background; with trimBlankSpace cut to the strokes. Null when
     * the pad has no size or, when trimming, no strokes.
     */
    public Bitmap getTransparentSignatureBitmap(boolean trimBlankSpace) {
        if (mSignatureBitmap == null) {
            return null;
        }
        if (!trimBlankSpace) {
            // Returns an untrimmed copy at the full pad size.
            return Bitmap.createBitmap(mSignatureBitmap);
        }
        int width = mSignatureBitmap.getWidth();
        int height = mSignatureBitmap.getHeight();
        int[] pixels = new int[width * height];
        mSignatureBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Finds the bounding box of every pixel that is not all-zero ARGB; the starting values
        // mean nothing was found. Strokes covering x 10 to 50 and y 20 to 30 give a 41x11 result.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != Color.TRANSPARENT) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return null;
        }
        return Bitmap.createBitmap(mSignatureBitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Replaces the drawing with the bitmap, scaled to fit the pad and centred.
     */
    public void setSignatureBitmap(Bitmap signature) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        ensureBitmap();
        // Earlier strokes are wiped, and no listener is notified.
        mSignatureBitmap.eraseColor(Color.TRANSPARENT);
        // The scale never exceeds 1, so only a larger image shrinks. A 1200x400 image on a 600x300
        // pad gets min(0.5, 0.75) = 0.5 and is drawn at 600x200, from y 50 to 250.
        float scale = Math.min(1f, Math.min((float) getWidth() / signature.getWidth(),
                (float) getHeight() / signature.getHeight()));
        float w = signature.getWidth() * scale;
        float h = signature.getHeight() * scale;
        RectF dst = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        mSignatureCanvas.drawBitmap(signature, null, dst, null);
        invalidate();
    }
}

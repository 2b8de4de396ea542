package com.zenrabex.wellbing.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.loopj.android.image.SmartImageView;

/**
 * An image view that fits its image to the view and lets the user zoom in with a pinch (up to
 * MAX_ZOOM times the fitted size) and move the zoomed image with a finger. The image is kept
 * centred when it is smaller than the view, and its edges cannot be dragged into the view.
 */
public class TouchImageView extends SmartImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;
    private float mLastFocusX;
    private float mLastFocusY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                float factor = newZoom / mZoom;
                mZoom = newZoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call this before the fields above are set.
        if (mMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view, centred, and resets the zoom.
     */
    private void fitImage() {
        mZoom = 1f;
        mMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(mMatrix);
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f, (viewHeight - imageHeight * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the image centred on an axis where it is smaller than the view, and otherwise stops
     * its edges from coming inside the view, then shows the matrix.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(bounds);
            mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);

        // The image is moved by the motion of the centre of the fingers that stay down, so a
        // finger going down or up does not make it jump.
        int action = event.getActionMasked();
        int liftedIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != liftedIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastFocusX = focusX;
                mLastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(focusX - mLastFocusX, focusY - mLastFocusY);
                applyMatrix();
                mLastFocusX = focusX;
                mLastFocusY = focusY;
                break;
            default:
                break;
        }
        return true;
    }
}

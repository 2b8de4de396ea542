package com.zenrabex.wellbing.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

/**
 * An image cropped to a circle, with an optional ring around it. The image fills the circle
 * (centre-crop), and images can come from a URL through setImageUrl.
 */
public class RoundedImageView extends SmartImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private int mBorderWidth;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the width of the ring around the image, in pixels. 0 draws no ring.
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return;
        }

        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (mBorderWidth > 0) {
            // The ring is drawn just inside the edge so it is not cut off.
            mBorderPaint.setStrokeWidth(mBorderWidth);
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}

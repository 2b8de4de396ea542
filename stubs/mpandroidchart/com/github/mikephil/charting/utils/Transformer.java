/*
 * Stand-in for MPAndroidChart's (2.1.x) Transformer: turns chart values (x index, y value) into
 * pixel positions inside the ViewPortHandler's content rectangle.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    private float mXChartMin = 0f;
    private float mDeltaX = 1f;
    private float mYChartMin = 0f;
    private float mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that fill the content rectangle. The deltas must not be 0. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXChartMin = xChartMin;
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mYChartMin = yChartMin;
    }

    /** Turns the x/y value pairs in pts into pixel positions, in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF content = mViewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = content.left + (pts[i] - mXChartMin) / mDeltaX * content.width();
            pts[i + 1] = content.bottom - (pts[i + 1] - mYChartMin) / mDeltaY * content.height();
        }
    }
}

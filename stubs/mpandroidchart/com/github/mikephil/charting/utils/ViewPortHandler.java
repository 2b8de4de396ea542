/*
 * Stand-in for MPAndroidChart's (2.1.x) ViewPortHandler: keeps the rectangle of a chart view in
 * which the data is drawn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}

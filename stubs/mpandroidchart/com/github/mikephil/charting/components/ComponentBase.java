/*
 * Stand-in for MPAndroidChart's (2.1.x) ComponentBase: the settings shared by a chart's legend
 * and axes. They are kept; this stand-in draws no axis or legend text.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected Typeface mTypeface = null;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}

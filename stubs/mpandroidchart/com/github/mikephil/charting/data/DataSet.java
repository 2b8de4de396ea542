/*
 * Stand-in for MPAndroidChart's (2.1.x) DataSet: a labelled list of entries drawn in one colour,
 * with the highlight settings shared by line and scatter sets.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected List<T> mYVals;
    private String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private boolean mHighlightEnabled = true;
    private boolean mDrawHorizontalHighlightIndicator = true;
    private boolean mDrawVerticalHighlightIndicator = true;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        mDrawVerticalHighlightIndicator = enabled;
    }
}

/*
 * Stand-in for MPAndroidChart's (2.1.x) LineDataSet: the entries of one line and how it looks.
 * The stand-in's LineChart draws the line in the set's colour and width, and the circles if
 * asked; the other settings are kept.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private boolean mDrawCubic = false;
    private float mCubicIntensity = 0.2f;
    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(140, 234, 255);
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 1f;
    private float mCircleSize = 4f;
    private int mHighLightColor = Color.rgb(255, 187, 115);

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    public void setCubicIntensity(float intensity) {
        mCubicIntensity = intensity;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    /** Line width in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Circle radius in dp. */
    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }
}

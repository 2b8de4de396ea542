/*
 * Stand-in for MPAndroidChart's (2.1.x) AxisBase: the settings shared by the x and y axes. They
 * are kept; this stand-in draws no axis lines, grid lines or labels.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLimitLineBehindData = false;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLineBehindData = enabled;
    }

    /** Grid lines are never drawn dashed here, so there is nothing to turn off. */
    public void disableGridDashedLine() {
    }
}

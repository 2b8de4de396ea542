/*
 * Stand-in for MPAndroidChart's (2.1.x) YAxis: the y axis settings of a chart. They are kept; of
 * these only startAtZero changes the drawing (the value range then includes 0). The labels
 * themselves are not drawn by this stand-in.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private boolean mStartAtZero = true;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private ValueFormatter mValueFormatter;

    public YAxis(AxisDependency axisDependency) {
        mAxisDependency = axisDependency;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}

/*
 * Stand-in for MPAndroidChart's (2.1.x) ChartData: the x labels and data sets of a chart, with
 * the value text settings (kept; this stand-in draws no value text).
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private List<String> mXVals;
    private List<T> mDataSets;
    private Typeface mValueTypeface;
    private float mValueTextSize = 10f;
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    protected static <T> List<T> toList(T dataSet) {
        List<T> list = new ArrayList<T>();
        list.add(dataSet);
        return list;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public void setValueTypeface(Typeface typeface) {
        mValueTypeface = typeface;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }
}

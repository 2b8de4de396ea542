/*
 * Stand-in for MPAndroidChart's (2.1.x) Highlight: names one highlighted entry by its x index and
 * the index of its data set.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int mXIndex;
    private final int mDataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
    }
}

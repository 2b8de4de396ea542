/*
 * Stand-in for MPAndroidChart's (2.1.x) Entry: one value of a data set at an x index.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}

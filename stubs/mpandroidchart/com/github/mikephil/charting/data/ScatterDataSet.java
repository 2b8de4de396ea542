/*
 * Stand-in for MPAndroidChart's (2.1.x) ScatterDataSet: the entries of one scatter series, drawn
 * as shapes of the set's colour and size.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {

    private ScatterChart.ScatterShape mScatterShape = ScatterChart.ScatterShape.SQUARE;
    private float mShapeSize = 15f;
    private float mHighlightLineWidth = 0.5f;

    public ScatterDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        mScatterShape = shape;
    }

    public ScatterChart.ScatterShape getScatterShape() {
        return mScatterShape;
    }

    /** Shape size in dp. */
    public void setScatterShapeSize(float size) {
        mShapeSize = size;
    }

    public float getScatterShapeSize() {
        return mShapeSize;
    }

    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }
}

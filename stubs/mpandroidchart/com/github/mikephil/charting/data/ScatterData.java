/*
 * Stand-in for MPAndroidChart's (2.1.x) ScatterData: the x labels and scatter data sets of a
 * ScatterChart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterData extends ChartData<ScatterDataSet> {

    public ScatterData(List<String> xVals, List<ScatterDataSet> dataSets) {
        super(xVals, dataSets);
    }
}

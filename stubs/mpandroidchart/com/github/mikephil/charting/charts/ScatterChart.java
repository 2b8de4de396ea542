/*
 * Stand-in for MPAndroidChart's (2.1.x) ScatterChart: draws each entry of each scatter data set
 * as a dot (circle or square) of the set's colour and shape size.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

/**
 * Draws each entry as a filled square or circle whose width is the set's shape size in dp; unlike
 * MPAndroidChart, value text and highlight lines are not drawn.
 */
public class ScatterChart extends BarLineChartBase<ScatterData> {

    public enum ScatterShape {
        SQUARE, CIRCLE
    }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas c) {
        float density = getResources().getDisplayMetrics().density;
        float[] pt = new float[2];
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (ScatterDataSet set : mData.getDataSets()) {
            float half = set.getScatterShapeSize() * density / 2f;
            mRenderPaint.setColor(set.getColor());
            for (Entry e : set.getYVals()) {
                pt[0] = e.getXIndex();
                pt[1] = e.getVal();
                getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pt);
                if (set.getScatterShape() == ScatterShape.CIRCLE) {
                    c.drawCircle(pt[0], pt[1], half, mRenderPaint);
                } else {
                    c.drawRect(pt[0] - half, pt[1] - half, pt[0] + half, pt[1] + half, mRenderPaint);
                }
            }
        }
    }
}

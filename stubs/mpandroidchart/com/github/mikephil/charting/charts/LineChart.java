/*
 * Stand-in for MPAndroidChart's (2.1.x) LineChart: draws each line data set as a straight
 * polyline in the set's colour and line width, with the set's circles if it draws them.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws each line data set as straight segments through its entries, with filled circles if they
 * are enabled; unlike MPAndroidChart, cubic curves, filled areas, circle holes, value text and
 * highlights are not drawn.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas c) {
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            float[] pts = new float[entries.size() * 2];
            for (int i = 0; i < entries.size(); i++) {
                pts[i * 2] = entries.get(i).getXIndex();
                pts[i * 2 + 1] = entries.get(i).getVal();
            }
            getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);

            Path line = new Path();
            line.moveTo(pts[0], pts[1]);
            for (int i = 2; i < pts.length; i += 2) {
                line.lineTo(pts[i], pts[i + 1]);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth() * density);
            c.drawPath(line, mRenderPaint);

            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getCircleColor());
                for (int i = 0; i < pts.length; i += 2) {
                    c.drawCircle(pts[i], pts[i + 1], set.getCircleSize() * density, mRenderPaint);
                }
            }
        }
    }
}

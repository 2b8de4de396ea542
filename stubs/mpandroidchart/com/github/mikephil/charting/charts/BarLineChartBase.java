/*
 * Stand-in for MPAndroidChart's (2.1.x) BarLineChartBase: the base of charts with an x axis and
 * left/right y axes. It keeps the axes, x axis renderer and settings it is given, and in onDraw
 * scales the data into the content area (x: the x label indices, y: the values' range, from 0 if
 * the left axis starts at zero) before the subclass draws the entries. No axes, grid, legend or
 * text are drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected boolean mDrawGridBackground = true;
    protected boolean mDrawBorders = false;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected Paint mRenderPaint;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (yMin > yMax) {
            // no entries
            return;
        }
        if (mAxisLeft.isStartAtZeroEnabled()) {
            yMin = Math.min(yMin, 0f);
            yMax = Math.max(yMax, 0f);
        }
        float deltaY = yMax - yMin;
        if (deltaY == 0f) {
            deltaY = 1f;
        }
        float deltaX = Math.max(mData.getXValCount() - 1, 1);
        mLeftAxisTransformer.prepareMatrixValuePx(0f, deltaX, deltaY, yMin);
        mRightAxisTransformer.prepareMatrixValuePx(0f, deltaX, deltaY, yMin);
        drawData(canvas);
    }

    /** Draws the entries of mData (not null) with getTransformer(LEFT). */
    protected abstract void drawData(Canvas c);

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer xAxisRenderer) {
        mXAxisRenderer = xAxisRenderer;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }
}

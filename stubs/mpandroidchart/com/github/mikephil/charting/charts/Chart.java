/*
 * Stand-in for MPAndroidChart's (2.1.x) Chart: the base of all chart views. It keeps the data,
 * legend, description, highlights, marker view and touch settings it is given; subclasses draw
 * the data plainly. There is no animation and no touch handling.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    /** Space in dp between the view's padding and the area the data is drawn in. */
    private static final float CONTENT_OFFSET_DP = 15f;

    protected T mData = null;
    protected String mDescription = "Description";
    protected boolean mHighlightEnabled = true;
    protected boolean mTouchEnabled = true;
    protected Legend mLegend;
    protected ViewPortHandler mViewPortHandler;
    protected boolean mDrawMarkerViews = true;
    protected MarkerView mMarkerView;
    protected Highlight[] mIndicesToHighlight;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mLegend = new Legend();
        mViewPortHandler = new ViewPortHandler();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float offset = CONTENT_OFFSET_DP * getResources().getDisplayMetrics().density;
        mViewPortHandler.setContentRect(getPaddingLeft() + offset, getPaddingTop() + offset,
                w - getPaddingRight() - offset, h - getPaddingBottom() - offset);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** There is no animation here: the chart is simply drawn again. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setDrawMarkerViews(boolean enabled) {
        mDrawMarkerViews = enabled;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }
}

/*
 * Stand-in for MPAndroidChart's (2.1.x) XAxisRenderer: draws a chart's x axis labels with the
 * axis settings, the view port and the value transformer it is made with. This stand-in draws
 * no axis text, so the renderer only keeps them.
 */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }
}

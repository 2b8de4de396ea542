/*
 * Stand-in for MPAndroidChart's (2.1.x) Legend: the legend settings of a chart. They are kept;
 * the legend itself is not drawn by this stand-in.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    private LegendForm mShape = LegendForm.SQUARE;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mFormSize = 8f;

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }
}

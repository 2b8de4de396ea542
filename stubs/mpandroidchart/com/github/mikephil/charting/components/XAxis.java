/*
 * Stand-in for MPAndroidChart's (2.1.x) XAxis: the x axis settings of a chart. They are kept; the
 * labels themselves are not drawn by this stand-in.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping = false;
    private int mLabelsToSkip = -1;
    private int mSpaceBetweenLabels = 4;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public void setLabelsToSkip(int count) {
        mLabelsToSkip = count < 0 ? 0 : count;
    }

    public void setSpaceBetweenLabels(int spaceCharacters) {
        mSpaceBetweenLabels = spaceCharacters;
    }
}

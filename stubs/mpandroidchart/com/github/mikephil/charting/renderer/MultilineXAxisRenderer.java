/*
 * Stand-in for the MultilineXAxisRenderer the app's copy of MPAndroidChart carried (it is not
 * part of the released library): an XAxisRenderer for labels with line breaks ("dd\nMMM"),
 * drawn one line below another. Like its base here, it draws no axis text.
 */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MultilineXAxisRenderer extends XAxisRenderer {

    public MultilineXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }
}

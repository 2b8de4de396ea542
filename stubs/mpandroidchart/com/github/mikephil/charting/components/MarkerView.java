/*
 * Stand-in for MPAndroidChart's (2.1.x) MarkerView: a view shown over a highlighted entry. The
 * constructor inflates the given layout into this view, so a subclass can find its children right
 * after super(). This stand-in's charts keep their marker view but do not draw it.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Updates the content for the given highlighted entry. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal offset in pixels of the marker from the entry's position. */
    public abstract int getXOffset();

    /** Vertical offset in pixels of the marker from the entry's position. */
    public abstract int getYOffset();
}

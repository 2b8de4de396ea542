package com.zenrabex.wellbing.widgets.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenrabex.wellbing.widgets.materialshowcaseview.target.Target;

/**
 * An interface describing objects that can draw the shape of the target and target point in a {@link
 * MaterialShowcaseView}.
 */
public interface Shape {
    /**
     * Draw the shape.
     */
    public void draw(Canvas canvas, Paint eraserPaint, int padding, int contentTop, int revealRadius);

    /**
     * Set the target location for the shape.
     */
    void updateTarget(Target target);

    /**
     * Width of the shape in pixels.
     */
    int getWidth();

    /**
     * Height of the shape in pixels.
     */
    int getHeight();
}

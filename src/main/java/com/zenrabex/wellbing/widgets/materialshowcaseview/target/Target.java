package com.zenrabex.wellbing.widgets.materialshowcaseview.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Something a showcase can point at: its centre and its bounds, in screen coordinates.
 */
public interface Target {
    Point getPoint();

    Rect getBounds();
}

package com.zenrabex.wellbing.widgets.materialshowcaseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay view that the showcase listeners and the animation factory refer to. It is only
 * used as a type here; it draws nothing of its own.
 */
public class MaterialShowcaseView extends FrameLayout {

    public MaterialShowcaseView(Context context) {
        super(context);
    }

    public MaterialShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.zenrabex.wellbing.widgets.materialshowcaseview;

import android.graphics.Point;
import android.view.View;

/**
 * An interface for classes that implement the animation strategy used by Material ShowCaseView including both
 * entering and exiting transitions.
 */
public interface IAnimationFactory {
    public void fadeInView(View targetView, long animationDuration, AnimationStartListener listener);

    public void fadeOutView(View targetView, long animationDuration, AnimationEndListener listener);

    /**
     * Unlike the fade methods, this takes no duration or listener, so its timing and completion
     * are left to the implementation.
     */
    public void animateTargetToPoint(MaterialShowcaseView showcase, Point point);

    public static interface AnimationStartListener {
        public void onAnimationStart();
    }

    public static interface AnimationEndListener {
        public void onAnimationEnd();
    }
}

package com.zenrabex.wellbing.widgets.materialshowcaseview;

/**
 * Listener to detected when the {@link MaterialShowcaseView} is removed from the parent.
 */
public interface IDetachedListener {
    /**
     * Called once the {@link MaterialShowcaseView} has finished detaching from it's parent.
     */
    public void onShowcaseDetached(MaterialShowcaseView materialShowcaseView, boolean wasDismissed);
}

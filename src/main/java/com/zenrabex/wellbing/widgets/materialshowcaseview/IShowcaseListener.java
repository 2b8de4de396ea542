package com.zenrabex.wellbing.widgets.materialshowcaseview;

/**
 * Listen for events as {@link MaterialShowcaseView} instances are shown and dismissed.
 */
public interface IShowcaseListener {
    /**
     * Called as each MaterialShowcaseView is displayed.
     *
     * @param materialShowcaseView The MaterialShowcaseView instance that is now being presented.
     */
    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView);

    /**
     * Called as each MaterialShowcaseView is dismissed.
     *
     * @param materialShowcaseView The MaterialShowcaseView instance that was interacted with.
     */
    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView);
}

/*
 * Base fragment for scrolling screens that hides the action bar when a scroll gesture ends moving
 * up and shows it again when it ends moving down. In onViewCreated it looks up the activity's
 * toolbar and bottom bar, and its private helpers slide these views by animating translationY over
 * 200 ms. While the toolbar moves, the drawer view is shifted by the same amount and its height is
 * recomputed to fill the screen.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.BaseActivity;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class HeaderFooterControlBaseFragment extends BaseFragment implements
        ObservableScrollViewCallbacks {

    public NotifyingScrollView mNotifyingScrollView;
    private View mBottom;
    private Toolbar mToolBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views come from the activity layout, not the fragment's, and stay null until
        // onViewCreated runs.
        mBottom = getActivity().findViewById(R.id.bottombar);
        mToolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll,
                                boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        Log.e("DEBUG", "onUpOrCancelMotionEvent: " + scrollState);

        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        // Only UP and DOWN change the bar; any other scroll state leaves it as it is.
        if (scrollState == ScrollState.UP) {
            if (ab.isShowing()) {

                ab.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!ab.isShowing()) {
                ab.show();

            }
        }

    }

    private boolean toolbarIsShown() {
        // Shown means no translation; hidden means moved up by exactly the toolbar's height.
        return ViewHelper.getTranslationY(mToolBar) == 0;
    }

    private boolean toolbarIsHidden() {
        return ViewHelper.getTranslationY(mToolBar) == -mToolBar.getHeight();
    }

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-mToolBar.getHeight());
    }

    private void moveToolbar(float toTranslationY) {
        // Returns early when the target is already reached, so no animation of zero length is
        // started.
        if (ViewHelper.getTranslationY(mToolBar) == toTranslationY) {
            return;
        }
        ValueAnimator animator = ValueAnimator
                .ofFloat(ViewHelper.getTranslationY(mToolBar), toTranslationY)
                .setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (Float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(mToolBar, translationY);

                ViewHelper.setTranslationY(getActivity().findViewById(
                        R.id.drawer), translationY);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getActivity().findViewById(
                        R.id.drawer).getLayoutParams();
                // Example: screen height 1920, translationY -112, topMargin 0 gives 1920 + 112 - 0
                // = 2032, so the drawer grows by as much as it moves up.
                lp.height = ((BaseActivity) getActivity()).getScreenHeight()
                        + (int) -translationY - lp.topMargin;
                mToolBar.requestLayout();
            }
        });
        animator.start();
    }

    private boolean bottomBarIsShown() {
        return ViewHelper.getTranslationY(mBottom) == 0;
    }

    private boolean bottomBarIsHidden() {
        // The bottom bar hides downwards, so hidden means a positive translation equal to its
        // height.
        return ViewHelper.getTranslationY(mBottom) == mBottom.getHeight();
    }

    private void showBottomBar() {
        moveBottomBar(0);
    }

    private void hideBottomBar() {
        moveBottomBar(mBottom.getHeight());
    }

    private void moveBottomBar(float toTranslationY) {
        if (ViewHelper.getTranslationY(mBottom) == toTranslationY) {
            return;
        }
        ValueAnimator animator = ValueAnimator
                .ofFloat(ViewHelper.getTranslationY(mBottom), toTranslationY)
                .setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (Float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(mBottom, translationY);
                mBottom.requestLayout();
            }
        });
        animator.start();
    }
}

/*
 * Stand-in for QuickReturn's QuickReturnScrollViewOnScrollChangedListener (footer form). While
 * the scroll view scrolls down, the footer slides out of sight (translationY grows towards
 * +minFooterTranslation); while it scrolls up, the footer slides back (towards 0).
 */
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.ScrollView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;

public class QuickReturnScrollViewOnScrollChangedListener implements NotifyingScrollView.OnScrollChangedListener {

    private final QuickReturnViewType mQuickReturnViewType;
    private final View mFooter;
    private final int mMinFooterTranslation;

    private QuickReturnScrollViewOnScrollChangedListener(Builder builder) {
        mQuickReturnViewType = builder.mQuickReturnViewType;
        mFooter = builder.mFooter;
        mMinFooterTranslation = builder.mMinFooterTranslation;
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // The footer's own translation is the state, so a footer moved back by someone else
        // (an animation to 0) is taken up from where it is.
        float translation = mFooter.getTranslationY() + (t - oldt);
        if (translation < 0) {
            translation = 0;
        } else if (translation > mMinFooterTranslation) {
            translation = mMinFooterTranslation;
        }
        mFooter.setTranslationY(translation);
    }

    public static class Builder {

        private final QuickReturnViewType mQuickReturnViewType;
        private View mFooter;
        private int mMinFooterTranslation;

        public Builder(QuickReturnViewType quickReturnViewType) {
            mQuickReturnViewType = quickReturnViewType;
        }

        public Builder footer(View footer) {
            mFooter = footer;
            return this;
        }

        public Builder minFooterTranslation(int minFooterTranslation) {
            mMinFooterTranslation = minFooterTranslation;
            return this;
        }

        public QuickReturnScrollViewOnScrollChangedListener build() {
            return new QuickReturnScrollViewOnScrollChangedListener(this);
        }
    }
}

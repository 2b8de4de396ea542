/*
 * Keeps a row of tab titles in step with a ViewPager. setViewPager clears the strip, registers the
 * internal listener on the new pager and creates one tab per adapter page, and each tab's click
 * calls setCurrentItem. The internal listener gets the pager's scroll, selection and state
 * callbacks, moves the TabStrip underline and the horizontal scroll, marks the selected tab, and
 * then forwards every callback to the listener from setOnPageChangeListener. TabStrip only keeps
 * drawing state, set through onPagerScrolled. Distribute-evenly is read only while tabs are built,
 * and tab colours only while the underline is drawn.
 */
package com.zenrabex.wellbing.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip of tab titles for a ViewPager. The titles come from the pager adapter's
 * getPageTitle. Tapping a title selects its page, and the selected tab is underlined in the
 * colour that the TabColorizer gives for its position. The underline follows the pager while
 * it is being swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the underline colour for the tab at a position.
     */
    public interface TabColorizer {
        /**
         * Called on each underline draw, for the selected tab and, while swiping, for the next one
         * too.
         */
        int getIndicatorColor(int position);
    }

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int INDICATOR_THICKNESS_DIP = 3;
    private static final int TAB_PADDING_DIP = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int TITLE_OFFSET_DIP = 24;

    /**
     * The only child of the scroll view; a HorizontalScrollView takes a single child, so every tab
     * goes into this strip.
     */
    private final TabStrip mTabStrip;
    /**
     * Distance in pixels kept to the left of the selected tab when scrolling to it, so the
     * previous title stays partly visible.
     */
    private final int mTitleOffset;
    private final InternalPageChangeListener mPageChangeListener = new InternalPageChangeListener();

    private ViewPager mViewPager;
    /**
     * The caller's listener; it is never registered on the pager itself, and gets its calls
     * through InternalPageChangeListener.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * Read only in populateTabStrip.
     */
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so evenly distributed tabs share the whole of it.
        setFillViewport(true);
        mTitleOffset = dipToPx(TITLE_OFFSET_DIP);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * Changes only the tabs built by a later setViewPager call; tabs that already exist keep their
     * layout params.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * The listener gets every page change of the pager set with setViewPager. It may be set before
     * or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Because the internal listener reads this field on each callback, the order relative to
        // setViewPager does not matter.
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's current adapter. Calling it again rebuilds the tabs,
     * for example after a new adapter was set.
     */
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the old pager so its page changes no longer move this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        // Old tabs are cleared even when viewPager is null, which leaves an empty strip.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Tab index equals page index, which the click listener and updateSelectedTab rely on.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView();
            tabView.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // A width of 0 with weight 1 gives each tab an equal share of the strip; wrapped
                // tabs are as wide as their titles.
                mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                mTabStrip.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            // A final copy so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        // No pager callback arrives for the page already showing, so the underline and selected
        // state are set here directly.
        int current = mViewPager.getCurrentItem();
        mTabStrip.onPagerScrolled(current, 0f);
        updateSelectedTab(current);
    }

    private TextView createTabView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        int padding = dipToPx(TAB_PADDING_DIP);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void updateSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls the strip so the tab at position, moved on by offset pixels, sits near the left
     * edge, keeping the selected title in view.
     */
    private void scrollToTab(int position, int offset) {
        View selectedTab = mTabStrip.getChildAt(position);
        if (selectedTab == null) {
            return;
        }
        // For example, a tab at left 300 with offset 40 targets 340, then minus a 48 px title
        // offset (24 dip at density 2) gives 292; the first tab with no offset keeps its own left
        // edge.
        int targetScrollX = selectedTab.getLeft() + offset;
        if (position > 0 || offset > 0) {
            targetScrollX -= mTitleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private int dipToPx(int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5, so 5.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged; the int default of 0 equals SCROLL_STATE_IDLE.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Guards against a pager position with no tab, such as when the adapter changed but
            // setViewPager was not called again.
            if (position >= 0 && position < mTabStrip.getChildCount()) {
                mTabStrip.onPagerScrolled(position, positionOffset);
                View tab = mTabStrip.getChildAt(position);
                // The fraction of the swipe times the tab's width turns into pixels, so the strip
                // scrolls along with the pager.
                scrollToTab(position, tab != null ? (int) (positionOffset * tab.getWidth()) : 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A tap or setCurrentItem without a swipe moves the underline straight away.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onPagerScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected state is updated whether the change came from a swipe or a jump.
            updateSelectedTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so onPageSelected can tell a swipe, which onPageScrolled already follows,
            // from a jump.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Holds the tab views and draws the underline below the selected one.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorThickness;
        private TabColorizer mColorizer;
        /**
         * The underline's base tab; mSelectionOffset is the fraction from 0 to 1 of the way toward
         * the next tab.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and this call lets it draw the underline.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIP * getResources().getDisplayMetrics().density + 0.5f);
        }

        void onPagerScrolled(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            return mColorizer != null ? mColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // The position can be stale after the tabs were rebuilt with fewer pages.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selectedTab = getChildAt(mSelectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            int color = indicatorColor(mSelectedPosition);

            // While swiping, the underline slides toward the next tab and its colour blends into
            // the next tab's colour.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTab = getChildAt(mSelectedPosition + 1);
                // With offset 0.25, current left 0 and next left 200, the left edge is 0.25 * 200
                // + 0.75 * 0 = 50.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
                int nextColor = indicatorColor(mSelectedPosition + 1);
                if (nextColor != color) {
                    // The ratio weights the first argument, so as the offset grows the colour
                    // moves toward the next tab's.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
            }

            mIndicatorPaint.setColor(color);
            int height = getHeight();
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }

        private static int blendColors(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            // Each 8-bit channel is mixed separately and truncated; at ratio 0.5, red 255 and red
            // 0 give 127.
            int a = (int) (((color1 >>> 24) & 0xFF) * ratio + ((color2 >>> 24) & 0xFF) * inverse);
            int r = (int) (((color1 >> 16) & 0xFF) * ratio + ((color2 >> 16) & 0xFF) * inverse);
            int g = (int) (((color1 >> 8) & 0xFF) * ratio + ((color2 >> 8) & 0xFF) * inverse);
            int b = (int) ((color1 & 0xFF) * ratio + (color2 & 0xFF) * inverse);
            // The channels are packed back as ARGB.
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}

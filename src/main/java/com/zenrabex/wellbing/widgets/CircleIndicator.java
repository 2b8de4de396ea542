/*
 * Draws one dot per page of a ViewPager's adapter and fills the dot of the current page.
 * setViewPager stores the pager and its current page, then asks for a new layout and a redraw.
 * onMeasure sizes the view to fit the dots plus padding, and onDraw centres the row and fills the
 * dot at mCurrentPosition. The page-change listener updates mCurrentPosition and redraws on each
 * selection. The page count is read from the adapter on every measure and draw, so with no pager
 * or adapter the width is only the padding and nothing is drawn.
 */
package com.zenrabex.wellbing.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled and the others
 * drawn as rings. It listens to the pager through addOnPageChangeListener, so a listener the
 * caller set on the pager keeps working.
 */
public class CircleIndicator extends View {

    private static final int DOT_RADIUS_DIP = 4;
    private static final int DOT_GAP_DIP = 8;
    private static final int RING_WIDTH_DIP = 1;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes in pixels, scaled from dip by screen density; at density 2 the radius is 8 px and the
     * gap 16 px.
     */
    private final float mRadius;
    private final float mGap;

    private ViewPager mViewPager;
    private int mCurrentPosition;

    /**
     * Kept in a field so the same instance can be removed from a pager this view is later moved
     * away from.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = DOT_RADIUS_DIP * density;
        mGap = DOT_GAP_DIP * density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(RING_WIDTH_DIP * density);
        mRingPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so its page changes stop moving this view's dot.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        // Syncs with the pager's current page, because onPageSelected only reports later changes.
        mCurrentPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // The new pager may have a different page count, which changes the measured width.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For 3 pages at radius 8 px and gap 16 px this gives 3 * 16 + 2 * 16 = 80 px; a count of
        // 0 is caught first so (count - 1) * gap cannot make the width negative.
        int dotsWidth = count == 0 ? 0 : (int) Math.ceil(count * 2 * mRadius + (count - 1) * mGap);
        int width = dotsWidth + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The row of dots is centred in the space inside the padding.
        float dotsWidth = count * 2 * mRadius + (count - 1) * mGap;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centre of the first dot; with left padding 10, inner width 100 and dots width 80, it is
        // 10 + 10 + 8 = 28.
        float cx = getPaddingLeft() + (innerWidth - dotsWidth) / 2f + mRadius;
        float cy = getPaddingTop() + innerHeight / 2f;
        // The ring is drawn inside the dot's radius so filled and empty dots are the same size.
        float ringRadius = mRadius - mRingPaint.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            if (i == mCurrentPosition) {
                canvas.drawCircle(cx, cy, mRadius, mFillPaint);
            } else {
                canvas.drawCircle(cx, cy, ringRadius, mRingPaint);
            }
            // Each step moves one diameter plus one gap to the next dot's centre.
            cx += 2 * mRadius + mGap;
        }
    }
}

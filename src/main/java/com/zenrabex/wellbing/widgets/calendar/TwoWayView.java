package com.zenrabex.wellbing.widgets.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A horizontal list: the adapter's views are laid out left to right, and the list is scrolled
 * and flung sideways by touch. Only the visible views exist; the others are recycled through
 * the adapter's convertView.
 * <p>
 * The scroll position is the first visible item and how far its left edge lies before the
 * list's left edge. setSelection puts an item at the left edge, unless the list would then end
 * short of its right edge. A tap on an item goes to the OnItemClickListener, and the pressed
 * item is drawn with the selector behind it.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

    /**
     * Told when scrolling starts and stops, and whenever the visible items change.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(TwoWayView view, int scrollState);

        void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final ArrayList<View> mScrapViews = new ArrayList<View>();
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;

    private ListAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private Drawable mSelector;

    private int mFirstPosition;
    /** Distance in pixels from the list's left edge back to the first item's left edge. */
    private int mFirstOffset;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mIsDragging;
    private int mLastFlingX;
    private View mPressedChild;

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            int x = mScroller.getCurrX();
            int delta = x - mLastFlingX;
            mLastFlingX = x;
            if (!scrollListBy(delta) && delta != 0) {
                // An end of the list was reached.
                mScroller.abortAnimation();
                reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            postOnAnimation(this);
        }
    };

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        removeAllViewsInLayout();
        mScrapViews.clear();
        mFirstPosition = 0;
        mFirstOffset = 0;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Sets the drawable drawn behind the item that is being pressed.
     */
    public void setSelector(int resID) {
        mSelector = ContextCompat.getDrawable(getContext(), resID);
        invalidate();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position is at the left edge.
     */
    @Override
    public void setSelection(int position) {
        stopFling();
        mFirstPosition = position;
        mFirstOffset = 0;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;
        // Without an exact height the list is as tall as its first item.
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = obtainView(0);
            measureItem(child, heightMode == MeasureSpec.UNSPECIFIED ? 0
                    : heightSize - getPaddingTop() - getPaddingBottom());
            height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
            mScrapViews.add(child);
        }
        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
    }

    private int getListWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getChildHeightSize() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private View obtainView(int position) {
        View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
        View child = mAdapter.getView(position, convertView, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(generateDefaultLayoutParams());
        } else if (!checkLayoutParams(child.getLayoutParams())) {
            child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
        }
        return child;
    }

    /**
     * Measures an item at its own width. heightSize is the height available to items, or 0 when
     * it is not known.
     */
    private void measureItem(View child, int heightSize) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (heightSize <= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (lp.height == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    /**
     * The width the item at position takes in the list. Its view goes back to the scrap list.
     */
    private int measureItemWidth(int position) {
        View child = obtainView(position);
        measureItem(child, getChildHeightSize());
        mScrapViews.add(child);
        return child.getMeasuredWidth();
    }

    private void recycleChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPressed(false);
            mScrapViews.add(child);
        }
        mPressedChild = null;
        removeAllViewsInLayout();
    }

    /**
     * Moves mFirstPosition/mFirstOffset so the first item is the one at the left edge, and keeps
     * the list from scrolling past either end.
     */
    private void normalizeScrollPosition(int count) {
        mFirstPosition = Math.max(0, Math.min(mFirstPosition, count - 1));
        // Items before the first one come into view when the offset is negative.
        while (mFirstOffset < 0 && mFirstPosition > 0) {
            mFirstPosition--;
            mFirstOffset += measureItemWidth(mFirstPosition);
        }
        if (mFirstOffset < 0) {
            mFirstOffset = 0;
        }
        // Items that have gone past the left edge are dropped.
        int width = measureItemWidth(mFirstPosition);
        while (mFirstOffset >= width && mFirstPosition < count - 1) {
            mFirstOffset -= width;
            mFirstPosition++;
            width = measureItemWidth(mFirstPosition);
        }
    }

    /**
     * Adds the visible items from mFirstPosition on and returns the right edge of the last one,
     * relative to the list's left edge.
     */
    private int fillList(int count) {
        int listWidth = getListWidth();
        int childHeight = getChildHeightSize();
        int x = -mFirstOffset;
        int position = mFirstPosition;
        while (position < count && (x < listWidth || position == mFirstPosition)) {
            View child = obtainView(position);
            measureItem(child, childHeight);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            int left = getPaddingLeft() + x;
            int top = getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            position++;
        }
        return x;
    }

    private void layoutChildren() {
        recycleChildren();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Before the first layout a position from setSelection is kept for later.
        if (count == 0 || getWidth() == 0) {
            return;
        }
        normalizeScrollPosition(count);
        int right = fillList(count);
        int listWidth = getListWidth();
        if (right < listWidth && mFirstPosition + getChildCount() == count
                && (mFirstPosition > 0 || mFirstOffset > 0)) {
            // The last item ends short of the right edge: scroll back so it meets the edge, as
            // far as the items before allow.
            mFirstOffset -= listWidth - right;
            recycleChildren();
            normalizeScrollPosition(count);
            fillList(count);
        }
        invalidate();
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), count);
        }
    }

    /**
     * Scrolls the content left by delta pixels (right when negative). Returns whether the list
     * moved.
     */
    private boolean scrollListBy(int delta) {
        int oldPosition = mFirstPosition;
        int oldOffset = mFirstOffset;
        mFirstOffset += delta;
        layoutChildren();
        return oldPosition != mFirstPosition || oldOffset != mFirstOffset;
    }

    private void reportScrollStateChange(int newState) {
        if (newState != mScrollState) {
            mScrollState = newState;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    private void stopFling() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            removeCallbacks(mFlingRunnable);
            reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private void startDragging() {
        mIsDragging = true;
        setChildPressed(null);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void setChildPressed(View child) {
        if (mPressedChild != null) {
            mPressedChild.setPressed(false);
        }
        mPressedChild = child;
        if (child != null) {
            child.setPressed(true);
        }
        invalidate();
    }

    private int findChildIndexAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                mIsDragging = false;
                // A touch during a fling stops it and starts a drag.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    removeCallbacks(mFlingRunnable);
                    startDragging();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mLastX = ev.getX();
                    startDragging();
                }
                break;
            default:
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // onInterceptTouchEvent has seen this event first and stopped any fling; a touch
                // that stopped a fling is a drag, not a tap.
                mDownX = ev.getX();
                mLastX = mDownX;
                if (!mIsDragging) {
                    int index = findChildIndexAt(mDownX);
                    setChildPressed(index >= 0 ? getChildAt(index) : null);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                if (!mIsDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mLastX = x;
                    startDragging();
                }
                if (mIsDragging) {
                    int delta = (int) (mLastX - x);
                    if (delta != 0) {
                        scrollListBy(delta);
                        mLastX -= delta;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        mLastFlingX = 0;
                        mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
                        postOnAnimation(mFlingRunnable);
                    } else {
                        reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else {
                    int index = findChildIndexAt(ev.getX());
                    if (index >= 0) {
                        View child = getChildAt(index);
                        int position = mFirstPosition + index;
                        performItemClick(child, position, mAdapter.getItemId(position));
                    }
                }
                endTouch();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mIsDragging) {
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        mIsDragging = false;
        setChildPressed(null);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSelector != null && mPressedChild != null) {
            mSelector.setBounds(mPressedChild.getLeft(), mPressedChild.getTop(),
                    mPressedChild.getRight(), mPressedChild.getBottom());
            mSelector.setState(new int[]{android.R.attr.state_pressed});
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mFlingRunnable);
        mScroller.abortAnimation();
    }
}

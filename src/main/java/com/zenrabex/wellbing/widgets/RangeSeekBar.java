package com.zenrabex.wellbing.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A bar with two thumbs that select a sub-range [selected min, selected max] of a range
 * [absolute min, absolute max]. Values are handed out in the type of the values given to
 * setRangeValues (Integer, Long, Float or Double). Selected values outside the range are clamped
 * to it, and the min thumb never passes the max thumb.
 * <p>
 * The thumb positions are kept as fractions of the range, so a new range from setRangeValues
 * keeps the thumbs where they are on the bar. The listener is told about changes made by touch
 * only: on release, and also while dragging if setNotifyWhileDragging(true) was called.
 *
 * @param <T> the number type of the values
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called when the user has moved a thumb. T is left unbounded so the listener can be
     * implemented with the raw type.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int THUMB_RADIUS_DIP = 10;
    private static final int LINE_HEIGHT_DIP = 4;
    private static final int DEFAULT_WIDTH_DIP = 200;
    private static final int ACTIVE_COLOR = 0xFF33B5E5;
    private static final int LINE_COLOR = Color.GRAY;

    private enum Thumb {
        MIN, MAX
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mLineHeight;

    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;
    private Thumb mPressedThumb;
    private boolean mNotifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = THUMB_RADIUS_DIP * density;
        mLineHeight = LINE_HEIGHT_DIP * density;
        // A bar inflated from XML spans 0..100 in Floats, the type BGFragment reads, until
        // setRangeValues is called.
        mAbsoluteMinValue = (T) Float.valueOf(0f);
        mAbsoluteMaxValue = (T) Float.valueOf(100f);
    }

    /**
     * Sets the whole range of the bar. The thumbs keep their places on the bar, so their values
     * change with the range.
     */
    public void setRangeValues(T minValue, T maxValue) {
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        invalidate();
    }

    public T getSelectedMinValue() {
        return normalizedToValue(mNormalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(mNormalizedMaxValue);
    }

    /**
     * Moves the min thumb to value, clamped to the range and to the max thumb.
     */
    public void setSelectedMinValue(T value) {
        mNormalizedMinValue = Math.min(valueToNormalized(value), mNormalizedMaxValue);
        invalidate();
    }

    /**
     * Moves the max thumb to value, clamped to the range and to the min thumb.
     */
    public void setSelectedMaxValue(T value) {
        mNormalizedMaxValue = Math.max(valueToNormalized(value), mNormalizedMinValue);
        invalidate();
    }

    /**
     * Selects the whole range again: the min thumb at the start, the max thumb at the end.
     */
    public void resetSelectedValues() {
        mNormalizedMinValue = 0d;
        mNormalizedMaxValue = 1d;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    private double valueToNormalized(T value) {
        double min = mAbsoluteMinValue.doubleValue();
        double max = mAbsoluteMaxValue.doubleValue();
        if (max == min) {
            return 0d;
        }
        double normalized = (value.doubleValue() - min) / (max - min);
        return Math.max(0d, Math.min(1d, normalized));
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = mAbsoluteMinValue.doubleValue();
        double max = mAbsoluteMaxValue.doubleValue();
        double value = min + normalized * (max - min);
        Number result;
        if (mAbsoluteMinValue instanceof Float) {
            result = (float) value;
        } else if (mAbsoluteMinValue instanceof Integer) {
            result = (int) Math.round(value);
        } else if (mAbsoluteMinValue instanceof Long) {
            result = Math.round(value);
        } else {
            result = value;
        }
        return (T) result;
    }

    private float normalizedToScreen(double normalized) {
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * mThumbRadius;
        if (width <= 0) {
            return 0d;
        }
        double normalized = (x - mThumbRadius) / width;
        return Math.max(0d, Math.min(1d, normalized));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (DEFAULT_WIDTH_DIP * getResources().getDisplayMetrics().density);
        int height = (int) Math.ceil(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = normalizedToScreen(mNormalizedMinValue);
        float maxX = normalizedToScreen(mNormalizedMaxValue);
        // A disabled bar is drawn faded.
        int alpha = isEnabled() ? 0xFF : 0x80;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(LINE_COLOR);
        mPaint.setAlpha(alpha);
        canvas.drawRect(mThumbRadius, cy - mLineHeight / 2f, getWidth() - mThumbRadius, cy + mLineHeight / 2f, mPaint);

        mPaint.setColor(ACTIVE_COLOR);
        mPaint.setAlpha(alpha);
        canvas.drawRect(minX, cy - mLineHeight / 2f, maxX, cy + mLineHeight / 2f, mPaint);
        canvas.drawCircle(minX, cy, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, cy, mThumbRadius, mPaint);
    }

    /**
     * Picks the thumb nearer to x, if it is within two thumb radii. When both thumbs are equally
     * near (they overlap), the one that can still move toward x is taken.
     */
    private Thumb findThumb(float x) {
        float minDistance = Math.abs(x - normalizedToScreen(mNormalizedMinValue));
        float maxDistance = Math.abs(x - normalizedToScreen(mNormalizedMaxValue));
        float touchRange = 2 * mThumbRadius;
        if (minDistance > touchRange && maxDistance > touchRange) {
            return null;
        }
        if (minDistance < maxDistance) {
            return Thumb.MIN;
        }
        if (maxDistance < minDistance) {
            return Thumb.MAX;
        }
        float thumbX = normalizedToScreen(mNormalizedMaxValue);
        if (x > thumbX || (x == thumbX && mNormalizedMaxValue < 0.5d)) {
            return Thumb.MAX;
        }
        return Thumb.MIN;
    }

    private void moveThumb(float x) {
        double normalized = screenToNormalized(x);
        if (mPressedThumb == Thumb.MIN) {
            mNormalizedMinValue = Math.min(normalized, mNormalizedMaxValue);
        } else if (mPressedThumb == Thumb.MAX) {
            mNormalizedMaxValue = Math.max(normalized, mNormalizedMinValue);
        }
        invalidate();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = findThumb(event.getX());
                if (mPressedThumb == null) {
                    return false;
                }
                setPressed(true);
                // Keeps a scrolling parent from taking over a sideways drag.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                if (mNotifyWhileDragging) {
                    notifyListener();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    moveThumb(event.getX());
                    if (mNotifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPressedThumb != null) {
                    moveThumb(event.getX());
                    mPressedThumb = null;
                    setPressed(false);
                    notifyListener();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null) {
                    mPressedThumb = null;
                    setPressed(false);
                    notifyListener();
                }
                break;
            default:
                break;
        }
        return true;
    }
}

package com.zenrabex.wellbing.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A filled circle with the first letter of a name in its centre, used where the user has no
 * photo. An empty name shows the circle without a letter.
 */
public class MaterialLetterIcon extends View {

    private static final int SHAPE_COLOR = 0xFF3F51B5;
    private static final float LETTER_SIZE_RATIO = 0.5f;

    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mLetterBounds = new Rect();
    private String mLetter;

    public MaterialLetterIcon(Context context) {
        this(context, null);
    }

    public MaterialLetterIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShapePaint.setStyle(Paint.Style.FILL);
        mShapePaint.setColor(SHAPE_COLOR);
        mLetterPaint.setColor(Color.WHITE);
        mLetterPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows the first letter of name, in upper case. Leading spaces are skipped.
     */
    public void setLetter(String name) {
        String trimmed = name == null ? "" : name.trim();
        mLetter = TextUtils.isEmpty(trimmed) ? null : trimmed.substring(0, 1).toUpperCase(Locale.getDefault());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(innerWidth, innerHeight);
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + innerWidth / 2f;
        float cy = getPaddingTop() + innerHeight / 2f;
        canvas.drawCircle(cx, cy, diameter / 2f, mShapePaint);

        if (mLetter != null) {
            mLetterPaint.setTextSize(diameter * LETTER_SIZE_RATIO);
            mLetterPaint.getTextBounds(mLetter, 0, mLetter.length(), mLetterBounds);
            // The text is centred on its bounds, so the letter sits in the middle vertically.
            canvas.drawText(mLetter, cx, cy + mLetterBounds.height() / 2f - mLetterBounds.bottom, mLetterPaint);
        }
    }
}

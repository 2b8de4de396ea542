/*
 * A TextView whose font comes from the integer at index 0 of the FontType styleable. Each
 * constructor that receives attributes reads that value into fontTypeIndex, makes sure the static
 * AppTypeFace exists, and sets the matching typeface. A later setTypeface(Typeface, int) call maps
 * BOLD to Roboto bold and anything else to Roboto regular. This mapping is skipped in edit mode
 * and for index 4.
 */
package com.zenrabex.wellbing.widgets.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrabex.wellbing.R;

@SuppressLint("NewApi")
public class AppTextView extends TextView {

    /**
     * Holds the FontType index. The one-argument constructor leaves it at 0.
     */
    int fontTypeIndex = 0;

    public AppTextView(Context context) {
        super(context);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(attrs);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFont(attrs);
    }

    private void setFont(AttributeSet attrs) {

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.FontType, 0, 0);
        try {
            // A missing attribute reads as 0, meaning Roboto regular.
            fontTypeIndex = a.getInteger(0, 0);
        } finally {
            a.recycle();
        }

        if (AppTypeFace.appTypeFace == null) {
            AppTypeFace.appTypeFace = new AppTypeFace(getContext());
        }
        // The one-argument setTypeface is called here with the typeface chosen by index.
        setTypeface(AppTypeFace.appTypeFace.getTypeface(fontTypeIndex));
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        // With index 4 the typeface from setFont stays in place. With index 1, a later non-bold
        // style request would replace the bold font with Roboto regular.
        if (!isInEditMode() && fontTypeIndex!=4) {
            if (AppTypeFace.appTypeFace == null) {
                AppTypeFace.appTypeFace = new AppTypeFace(getContext());
            }
            if (style == Typeface.BOLD) {
                setTypeface(AppTypeFace.appTypeFace.robotoBold);
            } else {
                super.setTypeface(AppTypeFace.appTypeFace.robotoNormal);
            }
        }
    }
}

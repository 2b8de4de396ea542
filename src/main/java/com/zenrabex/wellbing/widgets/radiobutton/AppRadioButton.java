/*
 * A CheckBox that takes its font from the first FontType attribute and the shared AppTypeFace.
 * When it is built from XML, setFont reads that index, creates the shared AppTypeFace if it does
 * not exist yet, and applies the matching typeface. The overridden two-argument setTypeface swaps
 * a style request for Roboto bold or regular, except in the layout editor or when the index is 4.
 */
package com.zenrabex.wellbing.widgets.radiobutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.widgets.textview.AppTypeFace;

public class AppRadioButton extends CheckBox {

    /**
     * Stays 0 for the context-only constructor, because that constructor never calls setFont.
     */
    int fontTypeIndex = 0;

    public AppRadioButton(Context context) {
        super(context);
    }

    public AppRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
    }

    public AppRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(attrs);
    }

    public AppRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setFont(attrs);
    }


    private void setFont(AttributeSet attrs) {

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.FontType, 0, 0);
        try {
            // Gives 0, which selects Roboto regular, when the layout does not set the attribute.
            fontTypeIndex = a.getInteger(0, 0);
        } finally {
            a.recycle();
        }

        // Created lazily on first use and then shared with every other widget.
        if (AppTypeFace.appTypeFace == null) {
            AppTypeFace.appTypeFace = new AppTypeFace(getContext());
        }
        setTypeface(AppTypeFace.appTypeFace.getTypeface(fontTypeIndex));
    }


    @Override
    public void setTypeface(Typeface typeface, int style) {
        // Index 4 keeps the typeface chosen in setFont. Otherwise BOLD becomes Roboto bold and any
        // other style becomes Roboto regular, ignoring the passed typeface.
        if (!isInEditMode() && fontTypeIndex != 4) {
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

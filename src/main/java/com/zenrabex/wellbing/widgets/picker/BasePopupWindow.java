/*
 * Base popup for pickers: a focusable, wrap-content window with the dropdown panel background.
 * showDialog places it next to an anchor at fixed pixel offsets, above the anchor when it sits in
 * the lower half of the screen and below it otherwise. Below API 14 the constructor uses
 * reflection to swap PopupWindow's private scroll listener for a wrapper that skips updates once
 * the anchor is gone. Subclasses inflate their own layout and set mContentView.
 */
package com.zenrabex.wellbing.widgets.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenrabex.wellbing.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class BasePopupWindow extends PopupWindow {

    private boolean requireToCalculateBoundsAfterDrawn = false;

    /**
     * Offsets are raw pixels and are not scaled for screen density.
     */
    int OFFSET_X = 30;
    int OFFSET_Y = 30;

    private View currentAnchor;

    protected LinearLayout mContentView;

    private Context ctx;

    /**
     * Create popupWindow with default context, height and width
     * @param c Activity Context
     */
    public BasePopupWindow(Context c) {
        super(c);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(c.getResources().getDrawable(R.drawable.menu_dropdown_panel_holo_light));
        ctx = c;

        // try to keep it visible when we scroll by anchor
        if (Build.VERSION.SDK_INT < 14) {
            try {
                // These are private PopupWindow members; if any lookup fails, the exception is
                // printed and the original listener stays in place.
                Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
                anchorField.setAccessible(true);

                Field listenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                listenerField.setAccessible(true);

                ViewTreeObserver.OnScrollChangedListener originalListener =
                        (ViewTreeObserver.OnScrollChangedListener) listenerField.get(this);

                BasePopupWindow popupWindow = this;
                ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            WeakReference<View> anchor = (WeakReference<View>) anchorField.get(popupWindow);
                            // mAnchor holds a WeakReference; when it is unset or its view has been
                            // collected, the original listener is not called.
                            if (anchor == null || anchor.get() == null) return;

                            originalListener.onScrollChanged();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                };

                listenerField.set(this, newListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showDialog(View anchor) {
        currentAnchor = anchor;
        int location[] = new int[2];
        Point point = new Point();
        anchor.getLocationOnScreen(location);
        point.x = location[0];
        point.y = location[1];

        // ctx must be an Activity. With a display height of 1920, an anchor at y 1200 is in the
        // lower half, so the popup goes to y 1050, which is 150 px above; an anchor at y 400 gives
        // y 430.
        int h = ((Activity) ctx).getWindowManager().getDefaultDisplay().getHeight();
        if (point.y > h / 2) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, point.x + OFFSET_X, point.y - (OFFSET_Y * 5));
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, point.x + OFFSET_X, point.y + OFFSET_Y);
        }

    }

    private void setAnimation(boolean drawAbove) {
        if (requireToCalculateBoundsAfterDrawn) {
        }
    }
}

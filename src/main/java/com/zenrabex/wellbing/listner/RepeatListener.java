package com.zenrabex.wellbing.listner;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a button that repeats while held: a press clicks once at once, then again
 * after initialInterval ms, and from then on every normalInterval ms until the finger is lifted.
 * One instance may serve several views; the clicks go to the view being held.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler();

    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;

    private View downView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    /**
     * @param initialInterval ms from the first click to the first repeat
     * @param normalInterval  ms between later repeats
     * @param clickListener   gets every click
     */
    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                downView = view;
                downView.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                if (downView != null) {
                    downView.setPressed(false);
                }
                downView = null;
                return true;
        }
        return false;
    }
}

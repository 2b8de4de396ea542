package com.zenrabex.wellbing.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A Spinner that reports onItemSelected again when the already selected item is chosen. A plain
 * Spinner stays silent in that case. Choosing from the drop-down goes through setSelection(int).
 */
public class NDSpinner extends Spinner {

    /** Set when the listener is called; tells whether setSelection already reported itself. */
    private boolean mSelectionReported;

    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectionReported = true;
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        mSelectionReported = false;
        super.setSelection(position);
        if (sameSelected) {
            notifySameSelection(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        mSelectionReported = false;
        super.setSelection(position, animate);
        if (sameSelected) {
            notifySameSelection(position);
        }
    }

    /**
     * Reports the re-selection, unless the Spinner has already reported it while setting it (a
     * plain Spinner reports a change later, on layout, and never reports the same item).
     */
    private void notifySameSelection(int position) {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null && !mSelectionReported) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}

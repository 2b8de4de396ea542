/*
 * Dosage popup whose window setup and anchored positioning all come from BasePopupWindow.
 */
package com.zenrabex.wellbing.widgets.picker;

import android.content.Context;

/**
 * A Dosage picker class
 */
public class DosagePicker extends BasePopupWindow {

    public DosagePicker(Context c) {
        super(c);
    }

    private void init() {

    }
}

/*
 * Callback that GRadioGroup calls with the clicked button.
 */
package com.zenrabex.wellbing.widgets;

import android.widget.RadioButton;

/**
 * Required interface for GRadioGroup
 */

public interface RadioGroupListener {
    void checkedChangedListener(RadioButton checkedButton);
}

/*
 * Makes radio buttons that may sit under different parents behave as one exclusive group. Each
 * button shares one click handler, which unchecks every button in the group, then checks and
 * bounces the clicked one and reports it to an optional listener. Selecting by index goes through
 * that same handler, so the listener also fires for selections made in code.
 */
package com.zenrabex.wellbing.widgets;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class GRadioGroup {
    List<RadioButton> radios = new ArrayList<>();
    private RadioGroupListener radioGroupListener = null;


    /**
     * IDs that are not found under root are skipped, so the group can end up with fewer buttons
     * than IDs given.
     */
    public GRadioGroup(View root, int... radiosIDs) {
        RadioButton rb;

        for (int radioButtonID : radiosIDs) {
            rb = (RadioButton) root.findViewById(radioButtonID);
            if (rb != null) {
                radios.add(rb);
                rb.setOnClickListener(onClick);
            }
        }
    }

    public GRadioGroup(RadioButton... radios) {
        for (RadioButton rb : radios) {
            this.radios.add(rb);
            rb.setOnClickListener(onClick);
        }
    }

    public void setRadioGroupListener (RadioGroupListener radioGroupListener){
        this.radioGroupListener = radioGroupListener;
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (RadioButton rb : radios) {
                ViewParent p = rb.getParent();

                // This is an exact class match, so a RadioGroup subclass falls through and only
                // the button itself is unchecked.
                if (p.getClass().equals(RadioGroup.class)) {
                    RadioGroup rg = (RadioGroup) p;
                    rg.clearCheck();
                } else {
                    rb.setChecked(false);
                }
            }

            RadioButton rb = (RadioButton) v;

            // A RadioButton subclass other than AppCompatRadioButton stays unchecked, but the
            // listener below is still told of the click.
            if (v.getClass().equals(RadioButton.class) || v.getClass().equals(AppCompatRadioButton.class)) {
                rb.setChecked(true);
                setBouncingAnimation(rb);
            }
            if(radioGroupListener != null)
                radioGroupListener.checkedChangedListener(rb);
        }
    };

    /**
     * Returns the first checked button in the order the buttons were added, or null if none is
     * checked.
     */
    public RadioButton getSelectedRBtn() {
        RadioButton rb = null;
        for (RadioButton button : radios) {
            if (button.isChecked()) {
                rb = button;
                break;
            }
        }
        return rb;
    }


    /**
     * An out-of-range index is ignored. callOnClick runs the shared handler, so the effect is the
     * same as a tap.
     */
    public void setSelectedRBtnIndex(int index) {
        if (index >= 0 && index < radios.size()) {
            RadioButton rb = radios.get(index);
            rb.callOnClick();
        }

    }

    private void setBouncingAnimation(View view) {
        YoYo.with(Techniques.BounceIn)
                .duration(1000)
                .playOn(view);
    }

}

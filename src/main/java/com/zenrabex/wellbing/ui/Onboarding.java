/*
 * Shows the onboarding layout and nothing else; unlike the other screens it extends plain
 * Activity, not BaseActivity.
 */
package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zenrabex.wellbing.R;

public class Onboarding extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
    }

}

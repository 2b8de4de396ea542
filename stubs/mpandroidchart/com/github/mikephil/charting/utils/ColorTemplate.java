/*
 * Stand-in for MPAndroidChart's (2.1.x) ColorTemplate: colour helpers for charts.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    private ColorTemplate() {
    }

    /** Android's holo blue (#33B5E5). */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}

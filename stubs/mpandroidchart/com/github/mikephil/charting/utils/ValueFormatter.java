/*
 * Stand-in for MPAndroidChart's (2.1.x) ValueFormatter: turns a value into the text shown for it.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}

/*
 * Stand-in for Splunk MINT's Mint (crash reporting). The real SDK sends sessions and handled
 * exceptions to the MINT service; this one writes them to the Android log and sends nothing.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getPackageName());
    }

    public static void logException(Exception ex) {
        Log.e(TAG, "Handled exception", ex);
    }

    public static void logExceptionMessage(String key, String value, Exception ex) {
        Log.e(TAG, "Handled exception [" + key + ": " + value + "]", ex);
    }
}

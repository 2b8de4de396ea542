package com.zenrabex.wellbing.utils;

import android.util.Log;

import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Logging, random and time zone helpers.
 */
public class Utils {

    private static final Random RANDOM = new Random();

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * @return a random int from min (included) up to max (excluded), for example (1, 1000) gives
     * 1 to 999
     */
    public static int getRandomMs(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }

    /**
     * The device's current offset from GMT, for example "GMT+05:30" or "GMT-04:00".
     */
    public static String getCurrentTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        int offsetMinutes = tz.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}

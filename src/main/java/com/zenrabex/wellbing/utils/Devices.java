package com.zenrabex.wellbing.utils;

import android.os.Build;

/**
 * Device information sent with every request.
 */
public class Devices {

    /**
     * The device name as "Manufacturer Model", or just the model when it already starts with the
     * manufacturer, for example "Samsung SM-G900F" or "Pixel 4".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}

package com.zenrabex.wellbing.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * @return true for null, "" and text made only of whitespace
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}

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

    /**
     * @return the text between the first open mark and the first close mark, or "" when the
     * close mark is missing or comes first
     */
    public static String between(String s, String open, String close) {
        int start = s.indexOf(open) + 1;
        int end = s.indexOf(close);
        return end >= start ? s.substring(start, end) : "";
    }
}

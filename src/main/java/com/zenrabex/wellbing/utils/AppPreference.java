/*
 * Static wrappers that read and write typed values in the app's default SharedPreferences, looked
 * up from the given Context on each call. Writes use apply(), which updates the in-memory values
 * at once and writes them to disk in the background. String sets are copied both when read and
 * when stored, because SharedPreferences does not allow the set it returns to be changed.
 */
package com.zenrabex.wellbing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's default SharedPreferences file. Every put is applied at once.
 */
public class AppPreference {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String defValue, Context context) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(String key, long value, Context context) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(String key, float defValue, Context context) {
        return getPreferences(context).getFloat(key, defValue);
    }

    /**
     * Returns a copy of the stored set (or defValue when there is none), so a caller may change
     * it and hand it back to putStringSet.
     */
    public static Set<String> getStringSet(String key, Set<String> defValue, Context context) {
        // A null default tells a missing key apart, so defValue itself is returned in that case,
        // not a copy; a caller passing a shared set gets that same set back.
        Set<String> stored = getPreferences(context).getStringSet(key, null);
        return (stored == null) ? defValue : new HashSet<String>(stored);
    }

    public static void putStringSet(String key, Set<String> value, Context context) {
        // Storing a copy keeps later changes to the caller's set from reaching the stored value.
        getPreferences(context).edit().putStringSet(key, new HashSet<String>(value)).apply();
    }
}

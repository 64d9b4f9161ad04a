/*
 * Reads and writes values in the app's default SharedPreferences. put and get choose the storage
 * type from the value's run-time class, and write and read do the same for any preferences file.
 * The typed getters and setters use the default file directly. Every write goes through apply, so
 * a read right after sees the new value while the disk write finishes in the background.
 */
package com.melnotia.maimai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Values in the app's default SharedPreferences.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores value with the type it has (Boolean, Integer, Long, Float, a String set, otherwise its
     * text); null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        write(prefs(context), key, value);
    }

    /**
     * The stored value, or defaultValue when the key is absent.
     */
    public static <T> T get(Context context, String key, T defaultValue) {
        return read(prefs(context), key, defaultValue);
    }

    /** put for any SharedPreferences file. */
    @SuppressWarnings("unchecked")
    public static void write(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, so a later get returns its default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            // The Set is stored as a string set without checking its elements, so it must hold
            // only Strings.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other type, such as a Double or an enum, is stored as its text, so reading it
            // back with get gives a String rather than the original type.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** get for any SharedPreferences file. */
    @SuppressWarnings("unchecked")
    public static <T> T read(SharedPreferences prefs, String key, T defaultValue) {
        // Looks the key up in a copy of all entries, and the cast below is unchecked. A stored
        // Integer read with a Long default comes back as an Integer, and the caller's Long
        // variable then throws ClassCastException.
        Object value = prefs.getAll().get(key);
        return value != null ? (T) value : defaultValue;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return prefs(context).getStringSet(key, defaultValue);
    }
}

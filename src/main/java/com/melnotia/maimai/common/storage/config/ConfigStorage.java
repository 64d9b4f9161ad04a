package com.melnotia.maimai.common.storage.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnotia.maimai.common.app.AppContext;

import java.util.Set;

/**
 * Key-value settings kept in one SharedPreferences file per group. A value keeps the type it was
 * put with (Integer, Long, Float, Boolean, String or a String set); get answers the default when
 * the key was never put.
 */
public final class ConfigStorage {

    /**
     * The group of the two-argument put and get.
     */
    public static final String DEFAULT_GROUP = "AppConfig";

    private ConfigStorage() {
    }

    private static SharedPreferences prefs(String group) {
        return AppContext.getContext().getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static void put(String group, String key, Object value) {
        SharedPreferences.Editor editor = prefs(group).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(String group, String key, Object defaultValue) {
        Object value = prefs(group).getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public static void putValue(String group, String key, Object value) {
        put(group, key, value);
    }

    public static Object getValue(String group, String key, Object defaultValue) {
        return get(group, key, defaultValue);
    }

    public static void put(String key, Object value) {
        put(DEFAULT_GROUP, key, value);
    }

    public static Object get(String key, Object defaultValue) {
        return get(DEFAULT_GROUP, key, defaultValue);
    }
}

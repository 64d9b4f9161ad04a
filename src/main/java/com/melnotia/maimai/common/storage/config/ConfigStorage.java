package com.melnotia.maimai.common.storage.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.utils.PreferenceUtils;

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

    public static void put(String group, String key, Object value) {
        PreferenceUtils.write(prefs(group), key, value);
    }

    public static Object get(String group, String key, Object defaultValue) {
        return PreferenceUtils.read(prefs(group), key, defaultValue);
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

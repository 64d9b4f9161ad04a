/*
 * Stores an object as Gson JSON in shared preferences under key, keeping an in-memory cache.
 * decode returns the cached object, or else parses the stored JSON and falls back to defaultValue.
 * encode updates the cache first, then writes the JSON asynchronously. clear removes both the key
 * and the cache.
 */
package com.melnotia.maimai.property;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melnotia.log.Logger;

import java.lang.reflect.Type;

public class ObjectProperty<T> extends Property<T> {

    private static final String TAG = "ObjectProperty";
    /**
     * Full type handed to Gson, so generic values such as lists keep their element type when
     * parsed.
     */
    private Type type;

    private volatile T cache;

    public ObjectProperty(String key, Type type, T value) {
        super(key, value);
        this.type = type;
    }

    @Override protected synchronized T decode() {
        // Once cached, storage is not read again, so writes made to sp by other code are not seen
        // here.
        if (cache != null) {
            Logger.tag(TAG).debug("==get obj==, cache obj=%s", cache);
            return cache;
        }

        String json = sp.getString(key, "");

        T obj = null;
        // Missing or empty JSON yields defaultValue; JSON that fails to parse also yields the
        // default.
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                obj = gson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                obj = defaultValue;
            }
        } else {
            obj = defaultValue;
        }

        // The default is cached too; a null default leaves the cache null, so the next call reads
        // storage again.
        cache = obj;
        Logger.tag(TAG).debug("==get obj==, obj=%s", cache);
        return obj;
    }

    @Override protected void encode(T values) {
        synchronized (this) {
            cache = values;
        }
        Logger.tag(TAG).debug("==set obj==, obj=%s", values);

        Gson gson = new Gson();
        String objJson = gson.toJson(values, type);
        // apply writes in the background; get already returns the new value because the cache was
        // set first.
        sp.edit().putString(key, objJson).apply();
    }

    public void clear() {
        // The cache is reset after removal, so get() falls back to the default.
        synchronized (this) {
            // commit writes synchronously while holding the lock; decode locks the same object, so
            // it cannot run between the removal and the cache reset.
            sp.edit().remove(key).commit();
            cache = null;
        }
    }
}

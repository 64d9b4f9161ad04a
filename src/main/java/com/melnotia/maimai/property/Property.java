/*
 * Base for a preference value stored under a key. get and set delegate to the subclass's decode
 * and encode. All instances share one default SharedPreferences store, created when the class is
 * first initialized.
 */
package com.melnotia.maimai.property;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnotia.maimai.common.app.AppContext;

public abstract class Property<V> {
    /**
     * Static, so the store is fetched once; AppContext must provide a context before any Property
     * class is first used.
     */
    protected static SharedPreferences sp
            = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());

    protected V defaultValue;
    protected String key;

    /**
     * With this constructor defaultValue stays null.
     */
    Property(String key) {
        this.key = key;
    }

    Property(String key, V value) {
        this.key = key;
        this.defaultValue = value;
    }

    public void set(V values) {
        encode(values);
    }

    public V get() {
        return decode();
    }

    protected abstract V decode();

    protected abstract void encode(V values);
}

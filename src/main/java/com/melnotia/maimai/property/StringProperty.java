package com.melnotia.maimai.property;

/**
 * A String kept under key in the app's default SharedPreferences; get answers defaultValue until a
 * value is set, and setting null removes the key.
 */
public class StringProperty extends Property<String> {

    public StringProperty(String key, String value) {
        super(key, value);
    }

    @Override
    protected String decode() {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getString(key, null);
    }

    @Override
    protected void encode(String values) {
        if (values == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, values).apply();
        }
    }
}

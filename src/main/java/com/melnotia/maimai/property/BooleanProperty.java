package com.melnotia.maimai.property;

/**
 * A Boolean kept under key in the app's default SharedPreferences; get answers defaultValue until a
 * value is set, and setting null removes the key.
 */
public class BooleanProperty extends Property<Boolean> {

    public BooleanProperty(String key, Boolean value) {
        super(key, value);
    }

    @Override
    protected Boolean decode() {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getBoolean(key, false);
    }

    @Override
    protected void encode(Boolean values) {
        if (values == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putBoolean(key, values).apply();
        }
    }
}

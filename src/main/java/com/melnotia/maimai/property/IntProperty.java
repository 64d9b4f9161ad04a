package com.melnotia.maimai.property;

/**
 * A Integer kept under key in the app's default SharedPreferences; get answers defaultValue until a
 * value is set, and setting null removes the key.
 */
public class IntProperty extends Property<Integer> {

    public IntProperty(String key, Integer value) {
        super(key, value);
    }

    @Override
    protected Integer decode() {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getInt(key, 0);
    }

    @Override
    protected void encode(Integer values) {
        if (values == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putInt(key, values).apply();
        }
    }
}

package com.melnotia.maimai.property;

/**
 * A Long kept under key in the app's default SharedPreferences; get answers defaultValue until a
 * value is set, and setting null removes the key.
 */
public class LongProperty extends Property<Long> {

    public LongProperty(String key, Long value) {
        super(key, value);
    }

    @Override
    protected Long decode() {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getLong(key, 0L);
    }

    @Override
    protected void encode(Long values) {
        if (values == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putLong(key, values).apply();
        }
    }
}

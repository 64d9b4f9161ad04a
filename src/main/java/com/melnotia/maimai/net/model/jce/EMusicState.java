/*
 * Two-state enum-like class holding Close and Open, each stored in __values by index as the static
 * fields initialize. convert by value or by name scans both entries and returns null when neither
 * matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class EMusicState {
    private static EMusicState[] __values = new EMusicState[2];
    public static final int _Close = 0;
    public static final EMusicState Close = new EMusicState(0, 0, "Close");
    public static final int _Open = 1;
    public static final EMusicState Open = new EMusicState(1, 1, "Open");

    public int value() {
        return __value;
    }

    /**
     * convert(1) returns Open; convert(2) or any other unknown value returns null.
     */
    public static EMusicState convert(int value) {
        for (int i = 0; i < __values.length; ++i) {
            if (__values[i].value() == value)
                return __values[i];
        }
        return null;
    }

    public static EMusicState convert(String value) {
        for (int i = 0; i < __values.length; ++i) {
            if (__values[i].toString().equals(value))
                return __values[i];
        }
        return null;
    }

    @Override
    public String toString() {
        return __T;
    }

    private EMusicState(int index, int value, String s) {
        __T = s;
        __value = value;
        __values[index] = this;
    }

    private int __value;
    private String __T = new String();
}

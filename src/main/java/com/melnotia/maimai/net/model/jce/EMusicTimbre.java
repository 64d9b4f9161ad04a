/*
 * Enum-like class with three timbre levels valued 0, 1 and 10, registered in __values by array
 * index during static initialization. Lookup by value or by name scans the array and returns null
 * on a miss, so callers must handle null.
 */
package com.melnotia.maimai.net.model.jce;

public final class EMusicTimbre {
    private static EMusicTimbre[] __values = new EMusicTimbre[3];
    public static final int _BaseLevel = 0;
    public static final EMusicTimbre BaseLevel = new EMusicTimbre(0, 0, "BaseLevel");
    public static final int _LowLevel = 1;
    public static final EMusicTimbre LowLevel = new EMusicTimbre(1, 1, "LowLevel");
    public static final int _HighLevel = 10;
    /**
     * Stored at index 2 but valued 10, so convert(10) returns HighLevel while convert(2) returns
     * null.
     */
    public static final EMusicTimbre HighLevel = new EMusicTimbre(2, 10, "HighLevel");

    public int value() {
        return __value;
    }

    public static EMusicTimbre convert(int value) {
        for (int i = 0; i < __values.length; ++i) {
            if (__values[i].value() == value)
                return __values[i];
        }
        return null;
    }

    public static EMusicTimbre convert(String value) {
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

    private EMusicTimbre(int index, int value, String s) {
        __T = s;
        __value = value;
        __values[index] = this;
    }

    private int __value;
    private String __T = new String();
}

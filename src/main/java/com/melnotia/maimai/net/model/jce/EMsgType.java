/*
 * Enum-like class binding five message type constants to int values and names. Each instance
 * registers itself in __values by index as the static fields initialize in order. convert finds an
 * instance by value or by name through a linear scan and returns null for anything unknown, such
 * as convert(5).
 */
package com.melnotia.maimai.net.model.jce;

public final class EMsgType {
    /**
     * Sized exactly 5, one slot per constant; a sixth constant needs a larger array.
     */
    private static EMsgType[] __values = new EMsgType[5];
    public static final int _EMsgChat = 0;
    public static final EMsgType EMsgChat = new EMsgType(0, 0, "EMsgChat");
    public static final int _EMsgPicture = 1;
    public static final EMsgType EMsgPicture = new EMsgType(1, 1, "EMsgPicture");
    public static final int _EMsgBroadcast = 2;
    public static final EMsgType EMsgBroadcast = new EMsgType(2, 2, "EMsgBroadcast");
    public static final int _EMsgGift = 3;
    public static final EMsgType EMsgGift = new EMsgType(3, 3, "EMsgGift");
    public static final int _EMsgEmoji = 4;
    public static final EMsgType EMsgEmoji = new EMsgType(4, 4, "EMsgEmoji");

    public int value() {
        return __value;
    }

    public static EMsgType convert(int value) {
        for (int i = 0; i < __values.length; ++i) {
            if (__values[i].value() == value)
                return __values[i];
        }
        return null;
    }

    /**
     * Matches names case-sensitively: "EMsgGift" returns EMsgGift, while "emsggift" or null
     * returns null.
     */
    public static EMsgType convert(String value) {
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

    private EMsgType(int index, int value, String s) {
        __T = s;
        __value = value;
        __values[index] = this;
    }

    private int __value;
    private String __T = new String();
}

/*
 * Models six relation kinds as singleton instances, each pairing an int value with its name and
 * mirrored by an _ERela int constant. The private constructor stores each instance in __values at
 * its index, and convert scans that array to map a value or a name back to an instance, returning
 * null when none matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class ERelaType {
    private String __T = new String();
    private int __value;
    /**
     * Declared above the instances so it is set before their constructors write into it; slots 0
     * to 5 all get filled.
     */
    private static ERelaType[] __values = new ERelaType[6];
    public static final int _ERelaNone = 0;
    public static final ERelaType ERelaNone = new ERelaType(0, 0, "ERelaNone");
    public static final int _ERelaBan = 1;
    public static final ERelaType ERelaBan = new ERelaType(1, 1, "ERelaBan");
    public static final int _ERelaFriend = 2;
    public static final ERelaType ERelaFriend = new ERelaType(2, 2, "ERelaFriend");
    public static final int _ERelaAttention = 3;
    public static final ERelaType ERelaAttention = new ERelaType(3, 3, "ERelaAttention");
    public static final int _ERelaFan = 4;
    public static final ERelaType ERelaFan = new ERelaType(4, 4, "ERelaFan");
    public static final int _ERelaBeBan = 5;
    public static final ERelaType ERelaBeBan = new ERelaType(5, 5, "ERelaBeBan");

    /**
     * Compares value(), not the slot position; here slots and values coincide, so convert(4) stops
     * at slot 4 and returns ERelaFan, while convert(6) returns null.
     */
    public static ERelaType convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    /**
     * A null or differently cased name matches nothing and yields null.
     */
    public static ERelaType convert(String name) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].toString().equals(name)) {
                return __values[index];
            }
        }
        return null;
    }

    public int value() {
        return this.__value;
    }

    public String toString() {
        return this.__T;
    }

    private ERelaType(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

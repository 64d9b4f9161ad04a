/*
 * Fixed set of five login-source constants, each pairing an integer value with its name and
 * registering itself in a shared lookup array as it is built. Both convert methods scan that array
 * in slot order, one by value and one by name, and return null when nothing matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class FromType {
    public static final int _ENUM_LOGIN_ANDROID = 2;
    public static final int _ENUM_LOGIN_IOS = 3;
    public static final int _ENUM_LOGIN_PC = 1;
    public static final int _ENUM_LOGIN_WEB = 5;
    public static final int _ENUM_LOGIN_WIN_PHONE = 4;
    /**
     * Filled by the constructor, so it must be declared above the constants: static fields
     * initialise in textual order, and the array would still be null while they are built.
     */
    private static FromType[] __values = new FromType[5];
    /**
     * The first argument is the array slot, not the value: ENUM_LOGIN_ANDROID sits in slot 1 but
     * has value 2.
     */
    public static final FromType ENUM_LOGIN_ANDROID = new FromType(1, _ENUM_LOGIN_ANDROID, "ENUM_LOGIN_ANDROID");
    public static final FromType ENUM_LOGIN_IOS = new FromType(2, _ENUM_LOGIN_IOS, "ENUM_LOGIN_IOS");
    public static final FromType ENUM_LOGIN_PC = new FromType(0, _ENUM_LOGIN_PC, "ENUM_LOGIN_PC");
    public static final FromType ENUM_LOGIN_WEB = new FromType(4, _ENUM_LOGIN_WEB, "ENUM_LOGIN_WEB");
    public static final FromType ENUM_LOGIN_WIN_PHONE = new FromType(3, _ENUM_LOGIN_WIN_PHONE, "ENUM_LOGIN_WIN_PHONE");
    private String __T = new String();
    private int __value;

    private FromType(int index, int value, String str) {
        this.__T = str;
        this.__value = value;
        __values[index] = this;
    }

    /**
     * Example: convert(3) checks slots 0, 1 and 2, which hold values 1, 2 and 3, and returns
     * ENUM_LOGIN_IOS; convert(0) returns null.
     */
    public static FromType convert(int value) {
        int i = 0;
        while (i < __values.length) {
            if (__values[i].value() == value) {
                return __values[i];
            }
            i++;
        }
        return null;
    }

    /**
     * Matches the exact constant name, case-sensitively; an unknown name or null returns null.
     */
    public static FromType convert(String value) {
        int i = 0;
        while (i < __values.length) {
            if (__values[i].toString().equals(value)) {
                return __values[i];
            }
            i++;
        }
        return null;
    }

    public int value() {
        return this.__value;
    }

    public String toString() {
        return this.__T;
    }
}

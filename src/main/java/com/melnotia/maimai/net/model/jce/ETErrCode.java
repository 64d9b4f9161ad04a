/*
 * Models the result codes as seventeen singleton instances, each with an int value, a name and a
 * matching _ERR_ int constant. The private constructor registers each instance at its own slot in
 * __values, filling slots 0 to 16 with none left empty. convert looks an instance up by value or
 * by name and returns null when none matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class ETErrCode {
    public static final int _ERR_BAN = 8;
    public static final int _ERR_CD = 7;
    public static final int _ERR_DUPLICATE = 6;
    public static final int _ERR_NOEXISTS = 9;
    public static final int _ERR_NOLOGIN = 2;
    public static final int _ERR_NOSUB = 3;
    public static final int _ERR_PASSWORD = 5;
    public static final int _ERR_PKTILLEGAL = 1;
    public static final int _ERR_REPEATLOGIN = 4;
    public static final int _ERR_ROOMBAN = 10;
    public static final int _ERR_SOLEROOM = 14;
    public static final int _ERR_SUBCLOSE = 15;
    public static final int _ERR_SUCC = 0;
    public static final int _ERR_TIMEOUT = 13;
    public static final int _ERR_TOKEN = 12;
    public static final int _ERR_UNKNOWN = 99;
    public static final int _ERR_USERBAN = 11;
    // Must be initialized before the instances below, whose constructors register into it.
    private static ETErrCode[] __values = new ETErrCode[17];
    public static final ETErrCode ERR_BAN = new ETErrCode(8, 8, "ERR_BAN");
    public static final ETErrCode ERR_CD = new ETErrCode(7, 7, "ERR_CD");
    public static final ETErrCode ERR_DUPLICATE = new ETErrCode(6, 6, "ERR_DUPLICATE");
    public static final ETErrCode ERR_NOEXISTS = new ETErrCode(9, 9, "ERR_NOEXISTS");
    public static final ETErrCode ERR_NOLOGIN = new ETErrCode(2, 2, "ERR_NOLOGIN");
    public static final ETErrCode ERR_NOSUB = new ETErrCode(3, 3, "ERR_NOSUB");
    public static final ETErrCode ERR_PASSWORD = new ETErrCode(5, 5, "ERR_PASSWORD");
    public static final ETErrCode ERR_PKTILLEGAL = new ETErrCode(1, 1, "ERR_PKTILLEGAL");
    public static final ETErrCode ERR_REPEATLOGIN = new ETErrCode(4, 4, "ERR_REPEATLOGIN");
    public static final ETErrCode ERR_ROOMBAN = new ETErrCode(10, 10, "ERR_ROOMBAN");
    public static final ETErrCode ERR_SOLEROOM = new ETErrCode(14, 14, "ERR_SOLEROOM");
    public static final ETErrCode ERR_SUBCLOSE = new ETErrCode(15, 15, "ERR_SUBCLOSE");
    public static final ETErrCode ERR_SUCC = new ETErrCode(0, 0, "ERR_SUCC");
    public static final ETErrCode ERR_TIMEOUT = new ETErrCode(13, 13, "ERR_TIMEOUT");
    public static final ETErrCode ERR_TOKEN = new ETErrCode(12, 12, "ERR_TOKEN");
    /**
     * The only entry whose slot and value differ: it sits in slot 16, the last one, while its
     * value is 99, so the array stays 17 long instead of 100.
     */
    public static final ETErrCode ERR_UNKNOWN = new ETErrCode(16, 99, "ERR_UNKNOWN");
    public static final ETErrCode ERR_USERBAN = new ETErrCode(11, 11, "ERR_USERBAN");
    private String __T = new String();
    private int __value;

    /**
     * Compares value() rather than using the int as an index, so convert(99) finds ERR_UNKNOWN in
     * slot 16, whereas convert(16) matches nothing and returns null.
     */
    public static ETErrCode convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    /**
     * Name matching is exact and case-sensitive: convert("ERR_CD") returns ERR_CD, while a null or
     * unknown name returns null.
     */
    public static ETErrCode convert(String name) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].toString().equals(name)) {
                return __values[index];
            }
        }
        return null;
    }

    /**
     * Returns the stored value, equal to the matching _ERR_ constant, for example 99 for
     * ERR_UNKNOWN.
     */
    public int value() {
        return this.__value;
    }

    public String toString() {
        return this.__T;
    }

    private ETErrCode(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

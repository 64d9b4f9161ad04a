/*
 * Enum-like class of twelve registration origin codes, each registered in __values at its array
 * index while the static fields initialize in order. Index and value differ: indexes run 0 to 11,
 * while values run 1 to 10 and then 99 and 101. convert scans every entry and compares value() or
 * the name rather than indexing, so the gaps do no harm, and any unmatched input returns null.
 */
package com.melnotia.maimai.net.model.jce;

public final class ERegOrigin {
    /**
     * Holds exactly the twelve constants; adding one needs a larger array or class initialization
     * fails.
     */
    private static ERegOrigin[] __values = new ERegOrigin[12];
    public static final int _ERO_PHONE = 1;
    /**
     * Value sits one above the index: ERO_PHONE is at index 0 with value 1, so convert(0) returns
     * null and convert(1) returns ERO_PHONE.
     */
    public static final ERegOrigin ERO_PHONE = new ERegOrigin(0, 1, "ERO_PHONE");
    public static final int _ERO_EMAIL = 2;
    public static final ERegOrigin ERO_EMAIL = new ERegOrigin(1, 2, "ERO_EMAIL");
    public static final int _ERO_Passport = 3;
    public static final ERegOrigin ERO_Passport = new ERegOrigin(2, 3, "ERO_Passport");
    public static final int _ERO_WeChat = 4;
    public static final ERegOrigin ERO_WeChat = new ERegOrigin(3, 4, "ERO_WeChat");
    public static final int _ERO_QQ = 5;
    public static final ERegOrigin ERO_QQ = new ERegOrigin(4, 5, "ERO_QQ");
    public static final int _ERO_WeiBo = 6;
    public static final ERegOrigin ERO_WeiBo = new ERegOrigin(5, 6, "ERO_WeiBo");
    public static final int _ERO_GOOGLE = 7;
    public static final ERegOrigin ERO_GOOGLE = new ERegOrigin(6, 7, "ERO_GOOGLE");
    public static final int _ERO_FACEBOOK = 8;
    public static final ERegOrigin ERO_FACEBOOK = new ERegOrigin(7, 8, "ERO_FACEBOOK");
    public static final int _ERO_TWITTER = 9;
    public static final ERegOrigin ERO_TWITTER = new ERegOrigin(8, 9, "ERO_TWITTER");
    public static final int _ERO_HUYA = 10;
    public static final ERegOrigin ERO_HUYA = new ERegOrigin(9, 10, "ERO_HUYA");
    public static final int _ERO_ANONYMITY = 99;
    /**
     * Values jump to 99 and 101 while indexes stay 10 and 11; for example, convert(99) finds this
     * entry at index 10.
     */
    public static final ERegOrigin ERO_ANONYMITY = new ERegOrigin(10, 99, "ERO_ANONYMITY");
    public static final int _ERO_EXCEPTION = 101;
    public static final ERegOrigin ERO_EXCEPTION = new ERegOrigin(11, 101, "ERO_EXCEPTION");

    public int value() {
        return __value;
    }

    public static ERegOrigin convert(int value) {
        for (int i = 0; i < __values.length; ++i) {
            if (__values[i].value() == value)
                return __values[i];
        }
        return null;
    }

    /**
     * Name lookup is exact and case-sensitive, so "ERO_PHONE" matches but "ero_phone" does not.
     */
    public static ERegOrigin convert(String value) {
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

    private ERegOrigin(int index, int value, String s) {
        __T = s;
        __value = value;
        __values[index] = this;
    }

    private int __value;
    private String __T = new String();
}

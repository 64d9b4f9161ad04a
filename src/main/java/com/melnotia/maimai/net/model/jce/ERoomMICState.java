/*
 * Models the two microphone states as singleton instances with an int value and a name. The
 * private constructor registers each into __values so convert can map a value or a name back to an
 * instance, or to null when none matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class ERoomMICState {
    // Must be initialized before the instances below, whose constructors register into it.
    private static ERoomMICState[] __values = new ERoomMICState[2];
    public static final int _ERoomMICClose = 1;
    public static final ERoomMICState ERoomMICClose = new ERoomMICState(1, 1, "ERoomMICClose");
    public static final int _ERoomMICOpen = 0;
    /**
     * Although declared second, this instance goes into slot 0 because its index argument is 0, so
     * convert(0) finds it on the first step of the scan.
     */
    public static final ERoomMICState ERoomMICOpen = new ERoomMICState(0, 0, "ERoomMICOpen");
    private String __T = new String();
    private int __value;

    public static ERoomMICState convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    public static ERoomMICState convert(String name) {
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

    private ERoomMICState(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

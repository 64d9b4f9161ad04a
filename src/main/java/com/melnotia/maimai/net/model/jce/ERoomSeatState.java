/*
 * Models the two seat states as singleton instances with an int value and a name. The private
 * constructor registers each into __values so convert can map a value or a name back to an
 * instance, or to null when none matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class ERoomSeatState {
    // Must be initialized before the instances below, whose constructors register into it.
    private static ERoomSeatState[] __values = new ERoomSeatState[2];
    public static final int _ERoomSeatClose = 1;
    public static final ERoomSeatState ERoomSeatClose = new ERoomSeatState(1, 1, "ERoomSeatClose");
    public static final int _ERoomSeatOpen = 0;
    public static final ERoomSeatState ERoomSeatOpen = new ERoomSeatState(0, 0, "ERoomSeatOpen");
    private String __T = new String();
    private int __value;

    /**
     * convert(1) passes slot 0, whose value is 0, then returns ERoomSeatClose from slot 1; any
     * value other than 0 or 1 returns null.
     */
    public static ERoomSeatState convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    public static ERoomSeatState convert(String name) {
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

    private ERoomSeatState(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

/*
 * Models the two music states as singleton instances with an int value and a name. The private
 * constructor registers each into __values so convert can map a value or a name back to an
 * instance, or to null when none matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class ERoomMusicState {
    // Must be initialized before the instances below, whose constructors register into it.
    private static ERoomMusicState[] __values = new ERoomMusicState[2];
    /**
     * Here close is 0 and open is 1, the reverse of ERoomMICState and ERoomSeatState, so one
     * open/closed number cannot be shared across these types.
     */
    public static final int _ERoomMusicClose = 0;
    public static final ERoomMusicState ERoomMusicClose = new ERoomMusicState(0, 0, "ERoomMusicClose");
    public static final int _ERoomMusicOpen = 1;
    public static final ERoomMusicState ERoomMusicOpen = new ERoomMusicState(1, 1, "ERoomMusicOpen");
    private String __T = new String();
    private int __value;

    public static ERoomMusicState convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    public static ERoomMusicState convert(String name) {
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

    private ERoomMusicState(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

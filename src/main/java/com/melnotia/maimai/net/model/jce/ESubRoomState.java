/*
 * Models three sub-room states as singleton instances with an int value and a name. The private
 * constructor registers each into __values so convert can map a value or a name back to an
 * instance, or to null when none matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class ESubRoomState {
    // Must be initialized before the instances below, whose constructors register into it.
    private static ESubRoomState[] __values = new ESubRoomState[3];
    public static final int _StateClose = 2;
    public static final ESubRoomState StateClose = new ESubRoomState(2, 2, "StateClose");
    public static final int _StateDisable = 0;
    public static final ESubRoomState StateDisable = new ESubRoomState(0, 0, "StateDisable");
    public static final int _StateOpen = 1;
    public static final ESubRoomState StateOpen = new ESubRoomState(1, 1, "StateOpen");
    private String __T = new String();
    private int __value;

    /**
     * convert(2) passes slots 0 and 1, then returns StateClose from slot 2.
     */
    public static ESubRoomState convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    /**
     * The match is exact: "StateOpen" returns StateOpen, while "stateopen" or null returns null.
     */
    public static ESubRoomState convert(String name) {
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

    private ESubRoomState(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

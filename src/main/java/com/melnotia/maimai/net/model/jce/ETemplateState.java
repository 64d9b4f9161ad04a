/*
 * Models three room template kinds as singleton instances with an int value and a name. The
 * private constructor registers each into __values so convert can map a value or a name back to an
 * instance, or to null when none matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class ETemplateState {
    // Must be initialized before the instances below, whose constructors register into it.
    private static ETemplateState[] __values = new ETemplateState[3];
    public static final int _GameSubRoom = 2;
    public static final ETemplateState GameSubRoom = new ETemplateState(2, 2, "GameSubRoom");
    public static final int _MainRoom = 0;
    public static final ETemplateState MainRoom = new ETemplateState(0, 0, "MainRoom");
    public static final int _SubRoom = 1;
    public static final ETemplateState SubRoom = new ETemplateState(1, 1, "SubRoom");
    private String __T = new String();
    private int __value;

    /**
     * convert(1) passes slot 0, then returns SubRoom from slot 1; values outside 0 to 2 return
     * null.
     */
    public static ETemplateState convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    public static ETemplateState convert(String name) {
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

    /**
     * Each of the three instances passes an index equal to its value, so slots 0 to 2 are all
     * filled; an index of 3 or more would throw ArrayIndexOutOfBoundsException.
     */
    private ETemplateState(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

/*
 * Enum-like class binding six game type constants to int values and names. Each constructor call
 * stores its instance in the static __values array at the given index. Java runs static
 * initializers in declaration order, so the array exists before any constant is built. Both
 * convert methods scan the array linearly, by value or by name, and return null when nothing
 * matches; here index and value coincide for every constant.
 */
package com.melnotia.maimai.net.model.jce;

public final class EGameType {
    /**
     * Sized exactly 6; adding a constant without enlarging it makes the constructor's store fail
     * during class initialization.
     */
    private static EGameType[] __values = new EGameType[6];
    public static final int _EGame_EMOJI = 0;
    public static final EGameType EGame_EMOJI = new EGameType(0, 0, "EGame_EMOJI");
    public static final int _EGame_SZ = 1;
    public static final EGameType EGame_SZ = new EGameType(1, 1, "EGame_SZ");
    public static final int _EGame_CMX = 2;
    public static final EGameType EGame_CMX = new EGameType(2, 2, "EGame_CMX");
    public static final int _EGame_ZXHDMX = 3;
    public static final EGameType EGame_ZXHDMX = new EGameType(3, 3, "EGame_ZXHDMX");
    public static final int _EGame_CQ = 4;
    public static final EGameType EGame_CQ = new EGameType(4, 4, "EGame_CQ");
    public static final int _EGame_LIGHT = 5;
    public static final EGameType EGame_LIGHT = new EGameType(5, 5, "EGame_LIGHT");

    public int value() {
        return __value;
    }

    public static EGameType convert(int value) {
        for (int i = 0; i < __values.length; ++i) {
            if (__values[i].value() == value)
                return __values[i];
        }
        return null;
    }

    public static EGameType convert(String value) {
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

    private EGameType(int index, int value, String s) {
        __T = s;
        __value = value;
        __values[index] = this;
    }

    private int __value;
    private String __T = new String();
}

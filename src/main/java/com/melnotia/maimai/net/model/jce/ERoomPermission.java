/*
 * Models six room permission levels as singleton instances pairing an int value with a name. The
 * private constructor registers each into __values so convert can map a value or a name back to an
 * instance, or to null when none matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class ERoomPermission {
    // Must be initialized before the instances below, whose constructors register into it.
    private static ERoomPermission[] __values = new ERoomPermission[6];
    public static final int _ERoomPMSNAdmin = 1;
    public static final ERoomPermission ERoomPMSNAdmin = new ERoomPermission(1, 1, "ERoomPMSNAdmin");
    public static final int _ERoomPMSNOwner = 0;
    public static final ERoomPermission ERoomPMSNOwner = new ERoomPermission(0, 0, "ERoomPMSNOwner");
    public static final int _ERoomPMSNUser = 9;
    /**
     * Value 9 is stored in slot 5, so slot and value differ here; this keeps the array at six
     * slots, 0 to 5, all filled.
     */
    public static final ERoomPermission ERoomPMSNUser = new ERoomPermission(5, 9, "ERoomPMSNUser");
    public static final int _ERoomPMSNWaiter = 2;
    public static final ERoomPermission ERoomPMSNWaiter = new ERoomPermission(2, 2, "ERoomPMSNWaiter");
    public static final int _ESubRoomPMSNAdmin = 3;
    public static final ERoomPermission ESubRoomPMSNAdmin = new ERoomPermission(3, 3, "ESubRoomPMSNAdmin");
    public static final int _ESubRoomPMSNWaiter = 4;
    public static final ERoomPermission ESubRoomPMSNWaiter = new ERoomPermission(4, 4, "ESubRoomPMSNWaiter");
    private String __T = new String();
    private int __value;

    /**
     * Matches on value(), so convert(9) returns ERoomPMSNUser from slot 5, and convert(5) returns
     * null because no instance has value 5.
     */
    public static ERoomPermission convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    public static ERoomPermission convert(String name) {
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

    private ERoomPermission(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

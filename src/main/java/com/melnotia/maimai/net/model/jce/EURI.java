/*
 * Defines integer message codes as named compile-time constants, alongside a name and value lookup
 * over a static registry array. The codes are not contiguous, running from 1100 up to 130027, so
 * they cannot index an array directly. Any instance made through the private constructor is stored
 * at the slot it is given, and the two convert methods walk the array, skipping empty slots, to
 * match a value or a name. Both lookups return null when no registered instance matches.
 */
package com.melnotia.maimai.net.model.jce;

public final class EURI {
    /**
     * Each code is a static final int with a constant initializer, so Java inlines it into the
     * code that reads it at compile time; changing a value here needs the classes that use it to
     * be recompiled, and the codes can serve as switch case labels.
     */
    public static final int _EURI_BROADCAT = 2100;
    public static final int _EURI_BUBBLE_UPDATE_EVENT = 120001;
    public static final int _EURI_CLEAR_CHATROOM = 1201;
    public static final int _EURI_EQUIP_CHANGE = 5101;
    public static final int _EURI_FOCUS_ROOMOWNER = 100002;
    public static final int _EURI_GAME_RANDONE = 1200;
    public static final int _EURI_GET_REPORT = 6001;
    public static final int _EURI_GIFT_SEND = 5000;
    public static final int _EURI_GUARD_GIFT = 130011;
    public static final int _EURI_GUARD_GIFT_CONFIG = 130010;
    public static final int _EURI_HOST_EVENT = 1130;
    public static final int _EURI_HOST_TASK = 120007;
    public static final int _EURI_INTERACT = 120033;
    public static final int _EURI_LAW_BAN = 3000;
    public static final int _EURI_LIVE_EVENT = 1203;
    public static final int _EURI_LUCKY_GIFT10 = 120016;
    public static final int _EURI_LUCKY_GIFT20 = 120017;
    public static final int _EURI_LUCKY_JACKPOT = 130027;
    public static final int _EURI_LUCKY_MSG = 130026;
    public static final int _EURI_LUCKY_TOAST = 130025;
    public static final int _EURI_MSG_USR = 2000;
    public static final int _EURI_MULTI_GIFT_SEND = 120015;
    public static final int _EURI_MUSHROOM_PLAY = 120031;
    public static final int _EURI_OTHER_LOGIN = 6000;
    public static final int _EURI_PK_GUIDE = 120013;
    public static final int _EURI_PK_INFO = 120029;
    public static final int _EURI_PK_RESULT = 120030;
    public static final int _EURI_PK_START = 120014;
    public static final int _EURI_PK_UPDATE_EVENT = 120002;
    public static final int _EURI_PK_WIN_UPDATE_EVENT = 120003;
    public static final int _EURI_REGIMENT_ENTER = 130020;
    public static final int _EURI_ROOM_ASYNC_MATCH = 1115;
    public static final int _EURI_ROOM_CUSTOM_MESSAGE = 120024;
    public static final int _EURI_ROOM_DANMA = 120021;
    public static final int _EURI_ROOM_DRAW_GIFT = 120022;
    public static final int _EURI_ROOM_GOLD_EXAM = 130002;
    public static final int _EURI_ROOM_HOSTTASK_GUIDE = 120012;
    public static final int _EURI_ROOM_INFO = 1105;
    public static final int _EURI_ROOM_LOCK = 1109;
    public static final int _EURI_ROOM_MATCH = 1114;
    public static final int _EURI_ROOM_MIC = 1101;
    public static final int _EURI_ROOM_MUSIC_TIMBRE = 1116;
    public static final int _EURI_ROOM_NEWUSER_WELCOME = 120008;
    public static final int _EURI_ROOM_ONLINE_UPDATE = 120009;
    public static final int _EURI_ROOM_PARENT_NUM = 1112;
    public static final int _EURI_ROOM_PMSN = 1100;
    public static final int _EURI_ROOM_RES = 9997;
    public static final int _EURI_ROOM_SAET = 1102;
    public static final int _EURI_ROOM_SAETUSER = 1103;
    public static final int _EURI_ROOM_SAET_ALL = 1111;
    public static final int _EURI_ROOM_SEAT_USER_BLOCK = 120018;
    public static final int _EURI_ROOM_SING_END = 120027;
    public static final int _EURI_ROOM_SUB_STATE_CHANGE = 1113;
    public static final int _EURI_ROOM_SWITCH_CHAT_PERMISSION = 120019;
    public static final int _EURI_ROOM_SYSTEM_MESSAGE = 9999;
    public static final int _EURI_ROOM_SYSTEM_MESSAGE_JUMP = 9998;
    public static final int _EURI_ROOM_TYPE = 1110;
    public static final int _EURI_ROOM_USERINFO = 1104;
    public static final int _EURI_ROOM_USER_LEVEL_UPDATE = 1117;
    public static final int _EURI_ROOM_USR_ENTER = 1106;
    public static final int _EURI_ROOM_USR_EXIT = 1107;
    public static final int _EURI_ROOM_USR_KICK = 1108;
    public static final int _EURI_SEATLIGHTWAVE_UPDATE_EVENT = 120000;
    public static final int _EURI_SILENT = 10001;
    public static final int _EURI_TOKEN = 9995;
    public static final int _EURI_WHOLR_SERVER_GIFT_SEND = 5002;
    /**
     * Holds 28 slots; a slot holds an instance only after the constructor writes into it and is
     * null until then, which is why both convert loops check for null before reading a slot.
     */
    private static EURI[] __values = new EURI[28];
    private String __T = new String();
    private int __value;

    /**
     * The scan skips empty slots of __values. An unmatched code returns null.
     */
    public static EURI convert(int value) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index] != null && __values[index].value() == value) {
                return __values[index];
            }
        }
        return null;
    }

    /**
     * Matches by String.equals against each instance's name, so the match is case-sensitive, and a
     * null name matches nothing and yields null.
     */
    public static EURI convert(String name) {
        for (int index = 0; index < __values.length; index++) {
            if (__values[index] != null && __values[index].toString().equals(name)) {
                return __values[index];
            }
        }
        return null;
    }

    public int value() {
        return this.__value;
    }

    /**
     * Returns the name given at construction, which is what convert(String) compares against.
     */
    public String toString() {
        return this.__T;
    }

    /**
     * Writes this instance into slot index, replacing whatever was there; an index of 28 or more
     * throws ArrayIndexOutOfBoundsException, and convert(int) compares the stored value, not the
     * slot.
     */
    private EURI(int index, int value, String name) {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }
}

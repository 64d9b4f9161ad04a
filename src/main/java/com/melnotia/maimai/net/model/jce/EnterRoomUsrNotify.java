/*
 * Serializable record of a user entering a room, with user info, counts and state codes.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EnterRoomUsrNotify implements Serializable {
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;
    public static final int GENDER_NONE = 0;
    public int eMic;
    public int ePMSN;
    public boolean hidden;
    public RoomUserInfo tInfo;
    public int totalNum;
    public int iUsrNum = 0;
    /**
     * Starts at 0, which is GENDER_NONE.
     */
    public int gender = 0;
}

/*
 * Full state of one room as public fields: ids and owner, name, notice and covers, seat, seat-user
 * and permission maps, music state and timbre, rtc token, and user counts. The clone method gives
 * a shallow copy, so the maps and RoomUserInfo objects stay shared with the source. Editing a seat
 * map through a copy therefore changes it in both.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.Map;

public class RoomInfo implements Serializable, Cloneable {
    public boolean bLocked;
    public boolean bOwnerIn;
    public String content;
    public String coverPic;
    public int eType;
    public int iDescTime;
    public int iUsrNum;
    public long lNo;
    public long lUid;
    public boolean likeFeatureEnabled;
    public Map<Long, Integer> mPermissions;
    public Map<Integer, Integer> mPmsnMaxNum;
    public Map<Integer, RoomSeatInfo> mSeatInfos;
    public Map<Integer, RoomUserInfo> mSeatUserInfos;
    public int musicState;
    public int musicTimbre;
    public long prid;
    public String rtcToken;
    public String sCoverUrl;
    public String sName;
    public String sNotice;
    public boolean subRoomClose;
    public int subState;
    public RoomUserInfo tOwnerInfo;
    public int template;
    public String tokenProvider;
    public int totalNum;

    @Override
    public RoomInfo clone() {
        try {
            // This cannot throw, because the class implements Cloneable. Wrapping the impossible
            // case in an AssertionError spares callers a checked exception.
            return (RoomInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

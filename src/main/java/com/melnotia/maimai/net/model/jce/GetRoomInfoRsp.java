/*
 * Serializable response describing a room: a result code, its RoomInfo, a time value and flags for
 * new and locked rooms. The five-argument constructor is the only way to build one and sets every
 * field, and toString prints them in the same order they are assigned.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetRoomInfoRsp implements Serializable {
    public boolean bLocked;
    public boolean bNewRoom;
    public int code;
    public int iTime;
    public RoomInfo tRoomInfo;

    public GetRoomInfoRsp(int code, RoomInfo roomInfo, int time, boolean isNewRoom, boolean isLocked) {
        this.code = code;
        this.tRoomInfo = roomInfo;
        this.iTime = time;
        this.bNewRoom = isNewRoom;
        this.bLocked = isLocked;
    }

    public String toString() {
        return "GetRoomInfoRsp{code=" + this.code + ", tRoomInfo=" + this.tRoomInfo + ", iTime=" + this.iTime + ", bNewRoom=" + this.bNewRoom + ", bLocked=" + this.bLocked + '}';
    }
}

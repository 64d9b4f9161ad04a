package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Lock or unlock a room: a password of 0 unlocks it.
 */
public class SwitchRoomLockReq implements Serializable {
    public UserId tId;
    public long roomId;
    public int iPassWord;

    public SwitchRoomLockReq(UserId tId, long roomId, int iPassWord) {
        this.tId = tId;
        this.roomId = roomId;
        this.iPassWord = iPassWord;
    }
}

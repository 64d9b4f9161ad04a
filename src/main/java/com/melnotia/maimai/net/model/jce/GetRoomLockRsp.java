/*
 * Serializable response reporting a room's lock flag, a result code and a time value, all printed
 * by toString.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetRoomLockRsp implements Serializable {
    public boolean bLocked;
    public int eCode;
    public int iTime;

    public String toString() {
        return "GetRoomLockRsp{bLocked=" + this.bLocked + ", eCode=" + this.eCode + ", iTime=" + this.iTime + '}';
    }
}

/*
 * Serializable notification about a user kicked from a room, holding that user, a return code and
 * the operator, all set by the constructor.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class KickRoomUsrNotify implements Serializable {
    public int iRetCd;
    public RoomUserInfo tInfo;
    public RoomUserInfo tOPerator;

    public KickRoomUsrNotify(RoomUserInfo tInfo, int iRetCd, RoomUserInfo tOPerator) {
        this.tInfo = tInfo;
        this.iRetCd = iRetCd;
        this.tOPerator = tOPerator;
    }
}

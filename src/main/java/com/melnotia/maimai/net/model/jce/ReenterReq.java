package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Re-enter request of a room after the connection came back.
 */
public class ReenterReq implements Serializable {
    public UserId tId;
    public long roomId;

    public ReenterReq(UserId tId, long roomId) {
        this.tId = tId;
        this.roomId = roomId;
    }

    @Override
    public String toString() {
        return "ReenterReq{uid=" + (tId != null ? tId.lUid : 0) + ", roomId=" + roomId + '}';
    }
}

/*
 * Serializable paged request for sub-rooms, with user id, room id, start position and length; the
 * no-argument constructor leaves all four at zero.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetSubRoomListReq implements Serializable {
    public int iLen;
    public int iPos;
    public long lUid;
    public long lroomId;

    public GetSubRoomListReq() {
    }

    public GetSubRoomListReq(long lUid, long lroomId, int iPos, int iLen) {
        this.lUid = lUid;
        this.lroomId = lroomId;
        this.iPos = iPos;
        this.iLen = iLen;
    }
}

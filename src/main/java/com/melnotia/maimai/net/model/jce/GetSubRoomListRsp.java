/*
 * Serializable response listing RoomElem entries for a room id, with a code and message.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class GetSubRoomListRsp implements Serializable {
    public int iCode;
    public long lroomId;
    public String sMsg;
    public List<RoomElem> vRoomList;
}

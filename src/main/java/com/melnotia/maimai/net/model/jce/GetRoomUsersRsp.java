/*
 * Serializable response with a result code, a fan count and RoomUsrListElem entries.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class GetRoomUsersRsp implements Serializable {
    public int eCode;
    public int fans;
    public List<RoomUsrListElem> vRoomUsers;
}

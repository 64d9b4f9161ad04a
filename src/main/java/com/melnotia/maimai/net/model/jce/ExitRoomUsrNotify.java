/*
 * Serializable record listing the RoomUserInfo entries of users leaving, with two counts.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class ExitRoomUsrNotify implements Serializable {
    public int iUsrNum;
    public int totalNum;
    public List<RoomUserInfo> vInfos;
}

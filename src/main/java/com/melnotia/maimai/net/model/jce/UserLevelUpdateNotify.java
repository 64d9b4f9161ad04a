/*
 * For one room, carries a list of uids in richUids and a list of room user infos.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class UserLevelUpdateNotify implements Serializable {
    public long lRoomId;
    public List<Long> richUids;
    public List<RoomUserInfo> userInfos;
}

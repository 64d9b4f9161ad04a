package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class RoomCustomMessageNotify implements Serializable {
    public List<?> blockList;
    public int iNewSeatId;
    public int iOldSeatId;
    public String message;
    public long roomId;
    public RoomUserInfo tInfo;
    public long uid;
    public UserInfo userInfo;
}

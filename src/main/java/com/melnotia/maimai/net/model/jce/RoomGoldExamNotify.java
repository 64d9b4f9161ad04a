package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class RoomGoldExamNotify implements Serializable {
    public List<?> blockList;
    public String content;
    public int iNewSeatId;
    public int iOldSeatId;
    public String message;
    public long roomId;
    public RoomUserInfo tInfo;
    public String title;
    public String toUrl;
    public long uid;
}

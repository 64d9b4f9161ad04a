package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;
import java.io.Serializable;

public class RoomSeatUserNotify implements Serializable {
    public String content;
    public long gameId;
    public GameInfo gameInfo;
    public long gameRoomId;
    public int iNewSeatId;
    public int iOldSeatId;
    public String message;
    public long playerId;
    public long roomId;
    public PlayerInfo starter;
    public RoomUserInfo tInfo;
    public RoomUserInfo tOPerator;
    public String title;
    public long uid;
    public UserInfo userInfo;
}

package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** A user moved between seats (-1: off the seats), by an operator. */
public class RoomSeatUserNotify implements Serializable {
    public int iNewSeatId;
    public int iOldSeatId;
    public RoomUserInfo tInfo;
    public RoomUserInfo tOPerator;
}

package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

/**
 * A user on a seat of the current room: the user and the seat position (-1 is the owner's seat).
 */
public class RoomSeatUserInfo implements Serializable {
    private RoomUserInfo info;
    private int userPos;

    public RoomUserInfo getInfo() {
        return info;
    }

    public void setInfo(RoomUserInfo info) {
        this.info = info;
    }

    public int getUserPos() {
        return userPos;
    }

    public void setUserPos(int userPos) {
        this.userPos = userPos;
    }
}

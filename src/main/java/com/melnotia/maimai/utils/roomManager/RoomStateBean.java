package com.melnotia.maimai.utils.roomManager;

/**
 * The signed-in user's voice state in one room: 0 not on a seat, 1 speaking (microphone open),
 * 2 microphone closed.
 */
public class RoomStateBean {
    private long uid;
    private int state;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

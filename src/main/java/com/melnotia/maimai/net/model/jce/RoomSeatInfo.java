package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * One seat of a room: its index, mic state, seat state, lock state and music state.
 */
public class RoomSeatInfo implements Serializable {
    public int iId;
    public int eMIC;
    public int eState;
    public int iState;
    public int eMusic;

    public RoomSeatInfo() {
    }

    public RoomSeatInfo(int iId, int eMIC, int eState, int iState, int eMusic) {
        this.iId = iId;
        this.eMIC = eMIC;
        this.eState = eState;
        this.iState = iState;
        this.eMusic = eMusic;
    }
}

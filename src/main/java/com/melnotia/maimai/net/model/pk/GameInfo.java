/*
 * Holds the state of one PK game: the two camps, the starter and accepter players, the room, gift
 * and timing data, and status flags. The game field can nest another GameInfo inside this one.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;

public class GameInfo implements Serializable {
    public PlayerInfo accepter;
    public Camp alphaCamp;
    public Camp bravoCamp;
    public GameInfo game;
    public long gameId;
    public int gameTotalSeconds;
    public long giftId;
    public boolean abandon;
    public boolean launchPk;
    public boolean pking;
    public boolean start;
    public boolean isUnlimitGift;
    public boolean unlimitGift;
    public int localPassTime;
    public int playingSeconds;
    public long roomId;
    public PlayerInfo starter;
    public int temp;
    public int type;

    /**
     * These getters return their boolean fields unchanged.
     */
    public boolean isAbandon() {
        return abandon;
    }

    public boolean isLaunchPk() {
        return launchPk;
    }

    public boolean isPking() {
        return pking;
    }

    public boolean isStart() {
        return start;
    }

    /**
     * Returns the unlimitGift field; the field named isUnlimitGift is a separate value that this
     * method does not read.
     */
    public boolean isUnlimitGift() {
        return unlimitGift;
    }
}

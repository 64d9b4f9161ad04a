package com.melnotia.maimai.luckybox.bean;

import java.io.Serializable;

/**
 * One reward slot of a lucky box: which box (room, occurrence, whose), its place, and who drew
 * it (drawUid 0 while nobody has).
 */
public class LuckyBoxRewardInfo implements Serializable {
    private long roomId;
    private long occurId;
    private String occurNick;
    private short pos;
    private long drawUid;
    private String nick;

    public long getRoomId() {
        return roomId;
    }

    public long getOccurId() {
        return occurId;
    }

    public String getOccurNick() {
        return occurNick;
    }

    public short getPos() {
        return pos;
    }

    public long getDrawUid() {
        return drawUid;
    }

    public void setDrawUid(long drawUid) {
        this.drawUid = drawUid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}

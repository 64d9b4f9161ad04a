/*
 * Serializable win notification for a game, holding game and room ids, the winning PlayerInfo and
 * Camp, an award amount and a type code. toString prints every field in a fixed order, and
 * subclasses reuse that output unchanged.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.Camp;
import com.melnotia.maimai.net.model.pk.PlayerInfo;

import java.io.Serializable;

public class GameWinNotify implements Serializable {
    public int award;
    public long gameId;
    public long roomId;
    public int type;
    public Camp winCamp;
    public PlayerInfo winner;

    public String toString() {
        return "GameWinNotify{gameId=" + this.gameId + ", winner=" + this.winner + ", award=" + this.award + ", roomId=" + this.roomId + ", winCamp=" + this.winCamp + ", type=" + this.type + '}';
    }
}

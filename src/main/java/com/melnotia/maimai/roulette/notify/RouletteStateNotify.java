/*
 * Carries a pushed wheel state and copies it field by field onto an existing RouletteInfo, letting
 * a held RouletteInfo be refreshed in place.
 */
package com.melnotia.maimai.roulette.notify;

import com.melnotia.maimai.roulette.bean.RouletteInfo;

import java.io.Serializable;
import java.util.List;

/** Pushed when a room's wheel changes: created or joined (1), closed (2), finished (3). */
public class RouletteStateNotify implements Serializable {
    public long gameId;
    public long roomId;
    public int state;
    public int consumeType;
    public int consumeAmount;
    public long gameAmount;
    public int maxSeat;
    public List<RouletteUserInfo> players;

    /** Copies the pushed wheel into info. */
    public void toRouletteInfo(RouletteInfo info) {
        // A null target is ignored.
        if (info == null) {
            return;
        }
        info.gameId = gameId;
        info.roomId = roomId;
        info.state = state;
        info.consumeType = consumeType;
        info.consumeAmount = consumeAmount;
        info.gameAmount = gameAmount;
        info.maxSeat = maxSeat;
        // The players list is shared by reference, not copied, so later changes to either list
        // show in both.
        info.players = players;
    }
}

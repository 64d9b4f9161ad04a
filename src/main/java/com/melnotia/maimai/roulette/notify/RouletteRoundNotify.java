package com.melnotia.maimai.roulette.notify;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Pushed for each spin of a wheel: who dropped out this round and how long the spin may take.
 */
public class RouletteRoundNotify implements Serializable {
    public long roomId;
    public long gameId;
    public int round;
    public List<RouletteUserInfo> losers;
    public int maxAnimationSeconds;

    /** The same spin of the same wheel, pushed twice. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RouletteRoundNotify)) {
            return false;
        }
        RouletteRoundNotify that = (RouletteRoundNotify) o;
        return roomId == that.roomId && gameId == that.gameId && round == that.round;
    }

    @Override
    public int hashCode() {
        return Objects.hash(roomId, gameId, round);
    }
}

package com.melnotia.maimai.bigwinner.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A big-winner game of the room: each player pays consumeAmount to take a seat; the room owner
 * starts a round once two or more are seated, and closes the game when done.
 */
public class BigWinnerGame implements Serializable {
    public static final int STATE_WAIT = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_CLOSE = 3;

    public long gameId;
    public int consumeAmount;
    public int state;
    public List<GamePlayer> players;

    public boolean isClose() {
        return state == STATE_CLOSE;
    }
}

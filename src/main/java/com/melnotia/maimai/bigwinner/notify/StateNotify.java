package com.melnotia.maimai.bigwinner.notify;

import com.melnotia.maimai.bigwinner.bean.BigWinnerGame;

/**
 * Pushed when the room's game changes (created, a player joins or leaves, closed).
 */
public class StateNotify {
    public BigWinnerGame game;
}

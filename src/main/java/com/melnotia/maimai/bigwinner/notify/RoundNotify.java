package com.melnotia.maimai.bigwinner.notify;

import com.melnotia.maimai.bigwinner.bean.GameResult;

import java.util.List;

/**
 * Pushed when a round is drawn: every player's result, in seat order.
 */
public class RoundNotify {
    public long gameId;
    public List<GameResult> results;
}

/*
 * Pairs a win flag with the game result it refers to, as a mutable public holder.
 */
package com.melnotia.maimai.bigwinner.event;

import com.melnotia.maimai.bigwinner.bean.GameResult;

public class GameOutcome {

    public GameOutcome(boolean won, GameResult result) {
        this.won = won;
        this.result = result;
    }

    public boolean won;
    public GameResult result;
}

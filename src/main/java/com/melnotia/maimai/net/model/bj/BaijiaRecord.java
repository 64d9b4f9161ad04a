package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;
import java.util.List;

/** A round the player bet in: time (seconds), who won, the player's bets and what they won. */
public class BaijiaRecord implements Serializable {
    public long gameTime;
    public int result;
    public boolean win;
    public long amount;
    public List<BaijiaUserBet> betResultList;
}

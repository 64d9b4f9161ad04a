package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;
import java.util.List;

/** One finished round of the user's baccarat bets. */
public class BaijiaRecord implements Serializable {
    /** seconds */
    public int gameTime;
    public int result;
    public boolean win;
    public long amount;
    public List<BaijiaUserBet> betResultList;
}

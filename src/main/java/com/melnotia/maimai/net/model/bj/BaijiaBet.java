package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

/** The wallet after a bet, and the player's total stake on that side. */
public class BaijiaBet implements Serializable {
    public Long balance;
    public int result;
    public long amount;
}

package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/** What the player has staked on one bet (betResult = BetDiceConfig.bet) in the running round. */
public class UserBetDice implements Serializable {
    public int betResult;
    public long amount;
}

package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/** One of the player's bets: round, time (seconds), what it was on, stake and win. */
public class DiceRecord implements Serializable {
    public int round;
    public long gameTime;
    public int bet;
    public long amount;
    public long win;
    public DiceResultDetail resultDetail;
}

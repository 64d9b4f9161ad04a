package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

/** One roll of the player: time (seconds), stake, the number picked (range), drawn, and the win. */
public class LuckyNumberRecord implements Serializable {
    public long gameTime;
    public long amount;
    public int range;
    public int number;
    public boolean win;
    public double bonus;
}

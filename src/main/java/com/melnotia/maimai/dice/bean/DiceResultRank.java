package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/** One of the round's top winners. */
public class DiceResultRank implements Serializable {
    public long uid;
    public String nickname;
    public String headPortrait;
    public long amount;
}

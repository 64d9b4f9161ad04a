package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/** A row of the winners' ranking. gender: 1 male, 2 female, 0 unknown. */
public class DiceRank implements Serializable {
    public long uid;
    public String nickname;
    public String headPortrait;
    public int gender;
    public long amount;
}

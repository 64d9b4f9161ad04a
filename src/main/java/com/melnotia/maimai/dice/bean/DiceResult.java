package com.melnotia.maimai.dice.bean;

import java.io.Serializable;
import java.util.List;

/** The last round's result as the player sees it. */
public class DiceResult implements Serializable {
    public int round;
    /** the three dice faces */
    public List<Integer> resultDice;
    public DiceResultDetail resultDetail;
    /** whether the player bet in that round */
    public boolean join;
    /** what the player won in it */
    public long amount;
    public List<DiceResultRank> rankList;
}

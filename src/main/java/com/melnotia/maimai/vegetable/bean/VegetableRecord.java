package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;
import java.util.List;

/** One round the player bet in: time (seconds), the winning item, the bets and the win. */
public class VegetableRecord implements Serializable {
    public int round;
    public long gameTime;
    public Integer foodId;
    public List<VegetableBet> foodList;
    public boolean win;
    public long amount;
}

package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;
import java.util.List;

/** A round's result: the winning item, whether the player bet, what the player won, top winners. */
public class VegetableResult implements Serializable {
    public int round;
    public Integer foodId;
    public boolean join;
    public long amount;
    public List<VegetableResultRank> rankList;
}

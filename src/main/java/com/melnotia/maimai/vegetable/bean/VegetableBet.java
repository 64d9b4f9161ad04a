package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

/** The player's stake on one item (foodId) in a round. */
public class VegetableBet implements Serializable {
    public Integer foodId;
    public long amount;
}

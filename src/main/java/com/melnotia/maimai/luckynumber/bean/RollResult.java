package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

/** A roll: the number drawn, what this roll won and the unwithdrawn winnings after it. */
public class RollResult implements Serializable {
    public int number;
    public Double roundIncome;
    public Double income;
}

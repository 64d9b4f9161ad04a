package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/** The wallet after a bet. */
public class DiceChipResult implements Serializable {
    public Long balance;
    public Long ticketBalance;
}

package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

/** The wallet after a bet. */
public class VegetableChipResult implements Serializable {
    public Long balance;
    public Long ticketBalance;
}

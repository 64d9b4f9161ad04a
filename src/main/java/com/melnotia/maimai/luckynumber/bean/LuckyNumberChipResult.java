package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

/** The wallet after a bet. */
public class LuckyNumberChipResult implements Serializable {
    public Long balance;
    public Long ticketBalance;
}

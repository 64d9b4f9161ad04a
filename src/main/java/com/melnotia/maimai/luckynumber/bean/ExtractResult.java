package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

/** The wallet after the winnings were withdrawn into it, and what is left unwithdrawn. */
public class ExtractResult implements Serializable {
    public Long balance;
    public Double income;
}

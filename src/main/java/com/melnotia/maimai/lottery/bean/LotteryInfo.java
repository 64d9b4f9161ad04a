package com.melnotia.maimai.lottery.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One lottery box (gold or kito): its price per draw (gold price, or kito count), the user's
 * balance, its gift pool and its rules.
 */
public class LotteryInfo implements Serializable {
    public long price;
    public long kitoNum;
    public long balance;
    public List<GiftsItem> gifts;
    public List<String> rules;
}

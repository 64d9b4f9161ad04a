package com.melnotia.maimai.luckynumber.bean;

import com.melnotia.maimai.net.model.bj.ActivityRank;

import java.io.Serializable;
import java.util.List;

/**
 * The lucky-number game for the player: open hours, stakes, the player's running bet (amount),
 * unwithdrawn winnings (income) and wallet.
 */
public class LuckyNumberInfo implements Serializable {
    public boolean open;
    public int startHour;
    public int endHour;
    public String icon;
    public String url;
    public List<Integer> betGoldList;
    /** the lowest and highest number a player can pick */
    public List<Integer> rangeList;
    /** share of the stake paid back, before the chance of winning is applied */
    public Double bonusBaseRate;
    public long amount;
    public double income;
    public Long balance;
    public boolean showTicket;
    public Long ticketBalance;
    public CountDownConfig countDownConfig;
    /** recent winners, shown as danmaku */
    public List<ActivityRank> broadcastList;

    /** Durations in milliseconds. */
    public static class CountDownConfig implements Serializable {
        public long roll;
        public long showResult;
    }
}

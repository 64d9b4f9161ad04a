/*
 * State of the gold draw: gold and ticket balances and prices, the lottery score and its maximum,
 * the lotteryTimes list, normal and lucky reward boards, lucky mode with its seconds, notices and
 * animation seconds.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class GoldLotteryInfo implements Serializable {
    public int animateSeconds;
    public boolean enabledTicket;
    public int goldBalance;
    public int lotteryPrice;
    public int lotteryScore;
    public List<Integer> lotteryTimes;
    public boolean luckyMode;
    public int luckySeconds;
    public int maxLotteryScore;
    public List<RewardItem> rewards;
    public List<RewardItem> luckyRewards;
    public List<LuckyNotice> luckyNotice;
    public long ticketBalance;
    public int ticketPrice;
}

package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class GoldLotteryInfo implements Serializable {
    public int animateSeconds;
    public boolean enabledTicket;
    public int goldBalance;
    public int lotteryPrice;
    public int lotteryScore;
    public List<?> lotteryTimes;
    public boolean luckyMode;
    public int luckySeconds;
    public int maxLotteryScore;
    public int rewards;
    public long ticketBalance;
    public int ticketPrice;
}

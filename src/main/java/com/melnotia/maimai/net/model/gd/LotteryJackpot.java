package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class LotteryJackpot implements Serializable {
    public long amount;
    public String cards; // obj?
    public long countDownTime;
    public String participant;
    public String ticket;
}

/*
 * The jackpot's amount, its card counts by type, a countdown time, and participant and ticket
 * strings.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class LotteryJackpot implements Serializable {
    public long amount;
    public List<JackpotCard> cards;
    public long countDownTime;
    public String participant;
    public String ticket;
}

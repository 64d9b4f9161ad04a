package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;
import java.util.List;

/** The running round and the player's wallet. Times are in seconds of the server's clock. */
public class VegetableInfo implements Serializable {
    public int round;
    public int startHour;
    public int endHour;
    public String icon;
    public String url;
    public Boolean open;
    public boolean showTicket;
    public Long ticketBalance;
    public Long balance;
    public Long income;
    /** the items of the board */
    public List<Vegetable> foodConfigList;
    /** the player's stakes in the running round */
    public List<VegetableBet> foodList;
    public List<Integer> betGoldList;
    public CountDownConfig countDownConfig;
    public int gameTime;
    public int serverTime;
    /** the last round's result, set while it is shown */
    public VegetableResult result;

    /** How long each phase of a round lasts, in seconds. */
    public static class CountDownConfig implements Serializable {
        public int waitBet;
        public int settle;
        public int showWin;
    }
}

package com.melnotia.maimai.dice.bean;

import java.io.Serializable;
import java.util.List;

/** The running round and the player's wallet. Times are in seconds of the server's clock. */
public class DiceInfo implements Serializable {
    public int round;
    public int startHour;
    public int endHour;
    public String icon;
    public String url;
    public Boolean open;
    public Boolean showTicket;
    public Long ticketBalance;
    public Long balance;
    public Long income;
    public List<BetDiceConfig> betDiceNumList;
    public List<UserBetDice> userBetList;
    /** the stakes a player can pick */
    public List<Integer> betGoldList;
    public CountDownConfig countDownConfig;
    /** when this round began */
    public int gameTime;
    /** now */
    public int serverTime;
    /** the last round's result, set while it is shown */
    public DiceResult result;

    /** How long each phase of a round lasts, in seconds. */
    public static class CountDownConfig implements Serializable {
        public int waitBet;
        public int shake;
        public int settle;
        public int showWin;
    }
}

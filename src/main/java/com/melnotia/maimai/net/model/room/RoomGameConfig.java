/*
 * Serializable set of public int switches and settings, one per room feature, plus an icon URL
 * string. youtubeSearch is a boxed Integer, so unlike the int fields, which default to 0, it can
 * be null. Nothing in this class reads or checks the values.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class RoomGameConfig implements Serializable {
    public int bigWinnerEnabled;
    public int diceEnabled;
    public int foodEnabled;
    public int lotteryEnabled;
    public int luckyNumberEnabled;
    public int luckyWheelEnabled;
    public int ludoEnabled;
    public int raceEnabled;
    public int tarotConfig;
    public int voteEnabled;
    public String pkGlobalGiftIcon;
    public int hasLuckyBox;
    public int pkGameConfig;
    public int goldLotteryEnabled;
    public int luckyGoldEnabled;
    public int roomFlowTaskEnabled;
    public int activityLotteryEnabled;
    public int baccaratEnabled;
    public Integer youtubeSearch;
}

package com.melnotia.maimai.regiment.bean;

/**
 * One member on a fans-club ranking: rank (1 = first) and intimacy gained (amount).
 */
public class RankUserInfo {
    public int rank;
    public long uid;
    public String nick;
    public String avatar;
    public long amount;
}

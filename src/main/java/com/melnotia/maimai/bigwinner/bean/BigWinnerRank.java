package com.melnotia.maimai.bigwinner.bean;

/**
 * One user on the big-winner ranking (rank 1 = first; amount = gold won).
 */
public class BigWinnerRank {
    public Integer rank;
    public long uid;
    public String avatar;
    public String nickname;
    public long amount;
}

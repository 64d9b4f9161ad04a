package com.melnotia.maimai.bigwinner.bean;

/**
 * One round the current user played: when (createTime, seconds), what was paid and what came
 * back.
 */
public class BigWinnerRecord {
    public long gameId;
    public long createTime;
    public int consumeAmount;
    public long amount;
    public boolean win;
}

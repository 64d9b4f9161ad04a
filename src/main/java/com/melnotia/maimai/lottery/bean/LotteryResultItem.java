package com.melnotia.maimai.lottery.bean;

import java.io.Serializable;

/** One prize of a draw; pos is its place in the box's pool. */
public class LotteryResultItem implements Serializable {
    public long rewardId;
    public String rewardName;
    public String img;
    public int num;
    public int pos;
}

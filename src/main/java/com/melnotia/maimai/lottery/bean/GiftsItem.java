package com.melnotia.maimai.lottery.bean;

import java.io.Serializable;

/**
 * One lottery gift: in a box's pool (pos, money, rareGift) and in the draw records and lucky-bag
 * ranking (who won it, when, how many).
 */
public class GiftsItem implements Serializable {
    public int pos;
    public long rewardId;
    public String rewardName;
    public String img;
    public long money;
    public int rareGift;
    public long uid;
    public String nickname;
    public String avatar;
    public long amount;
    public int rewardNum;
    public String unit;
    /** Seconds since the epoch. */
    public long createTime;

    public String getRewardName() {
        return rewardName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getImg() {
        return img;
    }

    public long getAmount() {
        return amount;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public long getCreateTime() {
        return createTime;
    }
}

package com.melnotia.maimai.bigwinner.bean;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;

/**
 * What one player got from a round: the reward and its worth in gold (amount).
 */
public class GameResult implements Serializable {
    public long uid;
    public String avatar;
    public String nickname;
    public long amount;
    public Reward reward;
}

/*
 * Serializable holder of a reward's id, name, int type, image, amount, count, unit and
 * description, with no logic.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class Reward implements Serializable {
    public long amount;
    public String img;
    public int num;
    public long rewardId;
    public String rewardName;
    public int rewardType;
    public String unit;
    public String desc;
}

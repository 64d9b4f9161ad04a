/*
 * Server data of one drawn slot, exposed through getters only, with no setters.
 */
package com.melnotia.maimai.luckybox.bean;

import java.io.Serializable;

/** What one slot gave: who drew it and the reward (type 3 is gold). */
public class LuckyBoxRewardResult implements Serializable {
    private long drawUid;
    private String nick;
    /**
     * Checked against 3 to tell a gold reward from the others; other values are not interpreted
     * here.
     */
    private int rewardType;
    private String rewardName;
    private int num;
    private String androidUrl;

    public long getDrawUid() {
        return drawUid;
    }

    public String getNick() {
        return nick;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getNum() {
        return num;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }
}

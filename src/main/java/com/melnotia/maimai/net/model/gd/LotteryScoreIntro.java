package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class LotteryScoreIntro implements Serializable {
    public String receiverConfigs; // obj?
    public int receiverScore;
    public String rule; // obj?
    public String supporterConfigs; // obj?
    public int supporterScore;
}

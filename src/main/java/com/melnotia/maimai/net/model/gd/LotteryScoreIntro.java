/*
 * Score tiers of a lottery task, split by role. The receiver and supporter each have a score and a
 * list of LotteryScoreConfigVO tiers. A nested Rule holds article lines, gift titles and gift
 * rewards.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class LotteryScoreIntro implements Serializable {
    public int receiverScore;
    public int supporterScore;
    public List<LotteryScoreConfigVO> receiverConfigs;
    public List<LotteryScoreConfigVO> supporterConfigs;
    public Rule rule;

    public static class Rule implements Serializable {
        public List<String> articles;
        public String giftTitles;
        public List<Reward> gifts;
    }
}

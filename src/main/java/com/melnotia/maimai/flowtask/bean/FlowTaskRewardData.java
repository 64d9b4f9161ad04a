package com.melnotia.maimai.flowtask.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The rewards a claim gave the user.
 */
public class FlowTaskRewardData implements Serializable {
    public List<FlowTaskReward> rewardList;
}

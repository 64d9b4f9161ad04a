package com.melnotia.maimai.flowtask.bean;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

/**
 * One of the room's three streak tasks: status 1 in progress (percent done, the rewards it
 * gives), 2 finished (the users who did most for it).
 */
public class FlowTaskDetail implements Serializable {
    public int taskPos;
    public int status;
    public Integer percent;
    public List<Reward> rewardList;
    public List<FlowRankUser> rankingList;
}

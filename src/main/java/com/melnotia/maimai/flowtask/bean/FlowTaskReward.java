package com.melnotia.maimai.flowtask.bean;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;

/**
 * A reward claimed from a streak task, with the task it came from (taskPos 1 to 3).
 */
public class FlowTaskReward implements Serializable {
    public Integer taskPos;
    public Reward reward;
}

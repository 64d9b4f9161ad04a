package com.melnotia.maimai.net.model.task;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

/**
 * One day of the daily sign-in: its order (1-7), the user's state for it (1 signed, 4 missed,
 * others still to come) and its rewards.
 */
public class TaskDailyItem implements Serializable {
    public int order;
    public int userStatus;
    public List<Reward> rewardList;

    @Override
    public String toString() {
        return "TaskDailyItem{order=" + order + ", userStatus=" + userStatus + ", rewardList=" + rewardList + '}';
    }
}

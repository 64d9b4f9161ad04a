/*
 * Serializable wrapper holding one public list of Reward entries.
 */
package com.melnotia.maimai.net.model.task;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class TaskSignReward implements Serializable {
    public List<Reward> rewardList;
}

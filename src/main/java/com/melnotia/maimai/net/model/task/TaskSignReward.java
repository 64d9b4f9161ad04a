package com.melnotia.maimai.net.model.task;

import java.io.Serializable;
import java.util.List;

public class TaskSignReward implements Serializable {
    public List<?> rewardList;
}

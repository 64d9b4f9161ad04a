package com.melnotia.maimai.flowtask.bean;

/**
 * The room's current streak task: taskPos 1 to 3 (0: none), percent done, status 0 none,
 * 1 finished with a reward to claim (for leaveTime seconds), 2 running.
 */
public class FlowTaskProgress {
    public int taskPos;
    public Integer percent;
    public int status;
    public Integer leaveTime;
}

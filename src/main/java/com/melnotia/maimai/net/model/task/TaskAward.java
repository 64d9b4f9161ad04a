package com.melnotia.maimai.net.model.task;

import java.io.Serializable;

/**
 * One reward of a task: its name, icon and how many are given.
 */
public class TaskAward implements Serializable {
    public String name;
    public String smallUrl;
    public int awardNum;

    @Override
    public String toString() {
        return "TaskAward{name='" + name + '\'' + ", awardNum=" + awardNum + '}';
    }
}

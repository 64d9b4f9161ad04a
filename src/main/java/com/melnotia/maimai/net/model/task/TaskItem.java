/*
 * Serializable holder of one task: id, content, icon, uri, action type, user status, one award
 * plus an award list, and progress both as a float and as text.
 */
package com.melnotia.maimai.net.model.task;

import java.io.Serializable;
import java.util.List;

public class TaskItem implements Serializable {
    public int actionType;
    public TaskAward award;
    public List<TaskAward> awards;
    public String content;
    public String icon;
    public long id;
    public float progress;
    public String totalProgress;
    public String uri;
    public int userStatus;
}

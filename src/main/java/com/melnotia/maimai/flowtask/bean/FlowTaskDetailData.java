package com.melnotia.maimai.flowtask.bean;

import java.util.List;

/**
 * The room's streak tasks in order, which one is current (currentPos, 1 to 3) and the rule text.
 */
public class FlowTaskDetailData {
    public int currentPos;
    public String desc;
    public List<FlowTaskDetail> taskDetailList;
}

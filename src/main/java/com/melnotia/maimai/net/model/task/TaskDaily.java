/*
 * Serializable holder of the current order and the list of TaskDailyItem days.
 */
package com.melnotia.maimai.net.model.task;

import java.io.Serializable;
import java.util.List;

public class TaskDaily implements Serializable {
    public int currentOrder;
    public List<TaskDailyItem> signList;
}

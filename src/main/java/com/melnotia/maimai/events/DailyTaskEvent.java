/*
 * Wraps one TaskDaily in a public field that the constructor sets.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.task.TaskDaily;

public class DailyTaskEvent {
    public TaskDaily daily;

    public DailyTaskEvent(TaskDaily daily) {
        this.daily = daily;
    }
}

package com.melnotia.maimai.flowtask.notify;

/**
 * Pushed when the room's streak task progresses; the progress is then fetched again.
 */
public class FlowTaskProgressNotify {
    public long roomId;
    public int taskPos;
    public int percent;
}

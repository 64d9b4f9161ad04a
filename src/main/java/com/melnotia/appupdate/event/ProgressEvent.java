/*
 * EventBus message carrying a download's state and percentage: 100 when finished, 0 on failure.
 */
package com.melnotia.appupdate.event;

public class ProgressEvent {

    public static final int STATE_FAILED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_FINISHED = 3;

    public int state;
    public float progress;

    public ProgressEvent(int state) {
        this.state = state;
    }


}

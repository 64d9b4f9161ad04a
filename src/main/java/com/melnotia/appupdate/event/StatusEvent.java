/*
 * EventBus message whose state selects the update action: download directly, or otherwise open the
 * store page.
 */
package com.melnotia.appupdate.event;

public class StatusEvent {

    public static final int STATE_CHECK = 1;
    public static final int STATE_DOWNLOAD = 2;

    public StatusEvent(int state) {
        this.state = state;
    }

    public int state;
}

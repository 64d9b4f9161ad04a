package com.melnotia.maimai.events;

/**
 * Tells that a remote-config fetch ended; flag is true when it succeeded, so values read from the
 * remote config may have changed.
 */
public class FetchFirebaseConfigEvent {
    public boolean flag;

    public FetchFirebaseConfigEvent(boolean flag) {
        this.flag = flag;
    }
}

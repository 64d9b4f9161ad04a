package com.melnotia.maimai.events;

/**
 * A single public boolean, set once here and mutable afterwards.
 */
public class IdleFlagEvent {
    public boolean flag;

    public IdleFlagEvent(boolean flag) {
        this.flag = flag;
    }
}

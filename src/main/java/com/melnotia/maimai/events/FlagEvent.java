package com.melnotia.maimai.events;

/**
 * Carries a single boolean, fixed at construction but public and mutable.
 */
public class FlagEvent {
    public boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}

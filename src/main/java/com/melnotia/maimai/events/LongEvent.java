package com.melnotia.maimai.events;

/**
 * Wraps a single long, public and mutable after construction.
 */
public class LongEvent {
    public long value;

    public LongEvent(long value) {
        this.value = value;
    }
}

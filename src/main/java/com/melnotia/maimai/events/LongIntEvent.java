package com.melnotia.maimai.events;

/**
 * The value and the count are stored as given, without checks.
 */
public class LongIntEvent {
    public long value;
    public int count;

    public LongIntEvent(long value, int count) {
        this.value = value;
        this.count = count;
    }
}

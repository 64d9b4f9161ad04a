/*
 * Holds two public long values that the constructor sets together.
 */
package com.melnotia.maimai.events;

public class LongPairEvent {
    public long first;
    public long second;

    public LongPairEvent(long first, long second) {
        this.first = first;
        this.second = second;
    }
}

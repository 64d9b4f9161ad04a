/*
 * Holds two public int values that the constructor sets together.
 */
package com.melnotia.maimai.events;

public class PairIntEvent {
    public int first;
    public int second;

    public PairIntEvent(int first, int second) {
        this.first = first;
        this.second = second;
    }
}

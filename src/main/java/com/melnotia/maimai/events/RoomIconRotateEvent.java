/*
 * Holds one int count behind a getter and setter, so a receiver can read or overwrite it after
 * construction.
 */
package com.melnotia.maimai.events;

public class RoomIconRotateEvent {

    private int count;

    public RoomIconRotateEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}

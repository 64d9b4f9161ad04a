package com.melnotia.maimai.events;

/**
 * A red-dot count for a bottom navigation tab: first says which (3 is the guide step), second is
 * the count.
 */
public class BottomNavRedTipsEvent {
    public int first;
    public int second;

    public BottomNavRedTipsEvent(int first, int second) {
        this.first = first;
        this.second = second;
    }
}

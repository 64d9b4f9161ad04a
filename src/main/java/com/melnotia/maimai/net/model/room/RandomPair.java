package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

/**
 * The rooms before and after the current one in the room list (swipe to switch rooms).
 */
public class RandomPair implements Serializable {
    public Item next;
    public Item pre;

    public static class Item implements Serializable {
        public long roomId;
        public int pos;
        public String bgUrl;
    }
}

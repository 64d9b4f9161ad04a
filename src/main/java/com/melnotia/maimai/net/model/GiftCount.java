package com.melnotia.maimai.net.model;

import java.io.Serializable;

/**
 * How many of one gift a user holds.
 */
public class GiftCount implements Serializable {
    private long giftId;
    private int cnt;

    public long getGiftId() {
        return giftId;
    }

    public int getCnt() {
        return cnt;
    }
}

package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class GiftCount implements Serializable {
    public String cnt;
    public long giftId;

    public String getCnt() {
        return cnt;
    }

    public long getGiftId() {
        return giftId;
    }
}

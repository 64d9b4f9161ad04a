package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

public class GiftCountList implements Serializable {
    public List<?> giftList;
    public String rows;

    public List<?> getGiftList() {
        return giftList;
    }

    public String getRows() {
        return rows;
    }
}

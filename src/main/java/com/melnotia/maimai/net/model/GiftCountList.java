package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's gift counts (rows), with the details of the gifts they name (giftList).
 */
public class GiftCountList implements Serializable {
    private List<GiftCount> rows;
    private List<Gift> giftList;

    public List<GiftCount> getRows() {
        return rows;
    }

    public List<Gift> getGiftList() {
        return giftList;
    }
}

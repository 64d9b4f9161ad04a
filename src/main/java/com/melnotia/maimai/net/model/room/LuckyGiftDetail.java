package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

/** A lucky-dip gift and the rewards it can give. */
public class LuckyGiftDetail implements Serializable {
    public Reward luckyDipGift;
    public List<Reward> luckyGiftList;
}

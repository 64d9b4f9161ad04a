package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;
import java.io.Serializable;

/** One line of the gold draw's marquee: who won which reward. */
public class LuckyNotice implements Serializable {
    public String nickname;
    public Reward reward;
}

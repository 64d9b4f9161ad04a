package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

/** One score tier of a lottery task and its rewards. */
public class LotteryScoreConfigVO implements Serializable {
    public long score;
    public boolean received;
    public List<Reward> rewards;
}

package com.melnotia.maimai.lottery.bean;

import java.io.Serializable;
import java.util.List;

/** The result of a draw: the prizes won, the lucky coins and the balance left. */
public class LotteryResultInfo implements Serializable {
    public List<LotteryResultItem> gifts;
    public long luckyCoin;
    public long balance;
}

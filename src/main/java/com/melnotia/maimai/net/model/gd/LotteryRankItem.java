package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

/** One row of the gold draw ranking. */
public class LotteryRankItem implements Serializable {
    public int rank;
    public long uid;
    public String avatar;
    public String nickname;
    public long amount;
}

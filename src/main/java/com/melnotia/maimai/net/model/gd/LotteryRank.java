/*
 * The draw ranking rows, plus a separate userRank row.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class LotteryRank implements Serializable {
    public LotteryRankItem userRank;
    public List<LotteryRankItem> rank;
}

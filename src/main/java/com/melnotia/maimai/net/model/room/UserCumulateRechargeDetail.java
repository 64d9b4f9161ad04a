package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

/**
 * One tier of a cumulative-recharge or golden-package offer: its config id, the amount it needs
 * (or its list price) and the discounted price, the user's progress and claim state, the
 * purchase limit, and the rewards it gives.
 */
public class UserCumulateRechargeDetail implements Serializable {
    public long configId;
    public long amount;
    public long alreadyAmount;
    public long buyAmount;
    public boolean canBuy;
    public boolean canDraw;
    public boolean hasDraw;
    public int limitQuantity;
    public int boughtQuantity;
    public List<Reward> rewardList;
}

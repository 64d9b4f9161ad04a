/*
 * Income page data: amethyst and mcoin balances, a draw flag, an open flag, a tip with a url, and
 * yesterday's gift and room brokerages.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class WalletIncome implements Serializable {
    public int amethystBalance;
    public boolean canDraw;
    public int mCoinBalance;
    public boolean open;
    public String tip;
    public String url;
    public int yesterdayGiftBrokerage;
    public int yesterdayRoomBrokerage;
}

package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

/**
 * One line of the wallet's history: what it was, when (epoch milliseconds) and the amount
 * (negative when spent).
 */
public class WalletDetail implements Serializable {
    public String title;
    public long createTime;
    public long amount;
    public String type;
}

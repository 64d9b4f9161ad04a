/*
 * Holds a wallet's long amount, readable directly or through getAmount.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class WalletInfo implements Serializable {
    public long amount;

    public long getAmount() {
        return amount;
    }
}

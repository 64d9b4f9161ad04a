/*
 * Wraps the list of wallet history lines.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;
import java.util.List;

public class WalletDetailList implements Serializable {
    public List<WalletDetail> walletDetailList;
}

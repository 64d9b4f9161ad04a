package com.melnotia.maimai.db.wallet;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One purchase record kept until the server has confirmed it (row of wallet_table).
 */
@Entity(tableName = "wallet_table")
public class WalletBean {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public long uid;
    public long amount;
    public String unit;
    public String payMethod;
    public String chId;
    public long prodId;
    public String item;
    public String sku;
    public String orderId;
    public String purchaseData;
    public String signature;
    public String purchaseToken;

    /**
     * Takes every column but id, in the same order as the columns that follow id in the table.
     */
    public WalletBean(long uid, long amount, String unit, String payMethod, String chId, long prodId, String item,
                      String sku, String orderId, String purchaseData, String signature, String purchaseToken) {
        this.uid = uid;
        this.amount = amount;
        this.unit = unit;
        this.payMethod = payMethod;
        this.chId = chId;
        this.prodId = prodId;
        this.item = item;
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
    }
}

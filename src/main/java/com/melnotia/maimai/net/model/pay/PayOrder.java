/*
 * One payment order: order id, product id and sku, amount and unit, pay method, channel id, user
 * uid, and the chosen recharge item.
 */
package com.melnotia.maimai.net.model.pay;

import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import java.io.Serializable;

public class PayOrder implements Serializable {
    public long amount;
    public String chId;
    public RechargeProductsItem item;
    public String orderId;
    public String payMethod;
    public long prodId;
    public String sku;
    public long uid;
    public String unit;
}

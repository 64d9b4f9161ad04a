/*
 * One recharge product: its id, name, cost and store product id, which are readable only through
 * getters. It also holds a seleted flag, the only field that has a setter.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class RechargeProductsItem implements Serializable {
    private long productId;
    private String productName;
    private long cost;
    private String storeProductId;
    private boolean seleted;

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getCost() {
        return cost;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public boolean isSeleted() {
        return seleted;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }
}

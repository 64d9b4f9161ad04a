package com.melnotia.maimai.wallet;

/**
 * Plain int purchase states: PURCHASED is 1 and PENDING is 2.
 */
public class PurchaseState {
    /**
     * This represents a successfully completed purchase.
     */
    public static final int PURCHASED = 1;
    /**
     * This represents a purchase that is pending and not yet completed.
     */
    public static final int PENDING = 2;
}

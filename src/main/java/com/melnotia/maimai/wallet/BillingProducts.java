/*
 * Holds product id constants and groups them into a one-time ("inapp") list and a subscription
 * list.
 */
package com.melnotia.maimai.wallet;

import java.util.Arrays;
import java.util.List;

/**
 * Utility class that holds lists of product ids.
 */
public final class BillingProducts {
    public static final String PREMIUM ="premium";
    public static final String GAS ="gas";


    public static final String GOLD_MONTHLY = "gold_monthly";
    public static final String GOLD_YEARLY  = "gold_yearly";

    private static final String[] INAPP_SKUS = { GAS, PREMIUM };
    private static final String[] SUBS_SKUS = { GOLD_MONTHLY, GOLD_YEARLY };

    private BillingProducts() {
    }

    /**
     * Any itemType other than exactly "inapp", including null, gets the subscription list. Both
     * results are fixed-size lists over the private arrays.
     */
    public static final List<String> getSkus(String itemType) {
        return "inapp".equals(itemType) ? Arrays.asList(INAPP_SKUS) : Arrays.asList(SUBS_SKUS);
    }
}

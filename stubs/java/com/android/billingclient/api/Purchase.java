// Stand-in for the Google Play Billing library: only the members this app calls, under the names
// it uses (ˆ() is the purchase state, 1 = purchased). The stand-in store never sells anything,
// so no purchase is ever made.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;

    private Purchase(String originalJson, String signature, String sku, String orderId,
                     String purchaseToken, int purchaseState) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int ˆ() {
        return purchaseState;
    }
}

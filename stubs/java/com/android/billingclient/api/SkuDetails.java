// Stand-in for the Google Play Billing library: only the members this app calls, under the names
// it uses (ʿ() is the formatted price, ˈ() the price currency code). The stand-in store knows no
// product, so none is ever made.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    private SkuDetails(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String ʿ() {
        return price;
    }

    public String ˈ() {
        return priceCurrencyCode;
    }
}

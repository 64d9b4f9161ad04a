// Stand-in for Huawei IAP: only the members this app calls. Reads the purchase JSON it is given.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final String purchaseToken;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        this.purchaseToken = new JSONObject(purchaseData).optString("purchaseToken");
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}

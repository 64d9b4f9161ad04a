// Stand-in for Huawei IAP: only the members this app calls. The stand-in store never answers an
// owned-purchases query (nothing is owned), so none is ever made.
package com.huawei.hms.iap.entity;

import java.util.Collections;
import java.util.List;

public class OwnedPurchasesResult {

    private OwnedPurchasesResult() {
    }

    public List<String> getItemList() {
        return Collections.emptyList();
    }

    public List<String> getInAppSignature() {
        return Collections.emptyList();
    }

    public List<String> getInAppPurchaseDataList() {
        return Collections.emptyList();
    }
}

// Stand-in for Huawei IAP: only the members this app calls. The stand-in store never answers a
// product query, so none is ever made.
package com.huawei.hms.iap.entity;

import java.util.Collections;
import java.util.List;

public class ProductInfoResult {

    private ProductInfoResult() {
    }

    public List<?> getProductInfoList() {
        return Collections.emptyList();
    }
}

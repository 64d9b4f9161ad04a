/*
 * Holds a store purchase's data string and the signature that goes with it.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class GoogleProdInfo implements Serializable {
    public String purchaseData;
    public String signature;
}

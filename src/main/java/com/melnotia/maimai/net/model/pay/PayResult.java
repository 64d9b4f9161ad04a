/*
 * Outcome of a payment, given as a status code string and the app's order id.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class PayResult implements Serializable {
    /** CODE_SUCCESS, CODE_FAIL or CODE_PENDING. */
    public String statusCode;
    public String appOrderId;
}

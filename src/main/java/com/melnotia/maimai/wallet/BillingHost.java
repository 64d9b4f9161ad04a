/*
 * Declares what a billing host reports: support, readiness, connection state, its BillingManager
 * and a Huawei flag.
 */
package com.melnotia.maimai.wallet;

public interface BillingHost {
    boolean isSupported();
    boolean isReady();
    boolean isConnected();
    BillingManager getBillingManager();
    boolean isHuawei();
}

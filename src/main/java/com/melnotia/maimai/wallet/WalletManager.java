package com.melnotia.maimai.wallet;

/**
 * Holds the app's WalletCallback for the wallet screens. Until the app sets one, getCallback
 * returns null and the wallet's links do nothing.
 */
public class WalletManager {

    private static WalletCallback callback;

    private WalletManager() {
    }

    public static void setCallback(WalletCallback walletCallback) {
        callback = walletCallback;
    }

    public static WalletCallback getCallback() {
        return callback;
    }
}

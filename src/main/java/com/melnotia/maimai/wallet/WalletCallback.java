package com.melnotia.maimai.wallet;

import android.app.Activity;
import android.content.Context;

/**
 * What the wallet screens need from the app around them. The app hands one in at start
 * (WalletManager.setCallback).
 */
public interface WalletCallback {
    void openFaq(Context context);

    void openWebPage(Context context, String url, String title);

    void openHalfWebView(Activity activity, String requestKey);

    void returnToRoom(Activity activity);
}

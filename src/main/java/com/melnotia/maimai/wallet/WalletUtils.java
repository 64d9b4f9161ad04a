package com.melnotia.maimai.wallet;

import android.app.Activity;
import android.content.Context;

/**
 * Links out of the wallet screens, through the app's WalletCallback: the FAQ, a full web page
 * and a half-height web view over the current screen.
 */
public class WalletUtils {

    private WalletUtils() {
    }

    public static void openFeedback(Context context) {
        WalletCallback callback = WalletManager.getCallback();
        if (callback != null && context != null) {
            callback.openFaq(context);
        }
    }

    public static void openUrl(Context context, String url, String title) {
        WalletCallback callback = WalletManager.getCallback();
        if (callback != null && context != null) {
            callback.openWebPage(context, url, title);
        }
    }

    /**
     * The page opens as a half-height view over the activity; the title is not shown there.
     */
    public static void openUrlFromActivity(Activity activity, String url, String title) {
        WalletCallback callback = WalletManager.getCallback();
        if (callback != null && activity != null) {
            callback.openHalfWebView(activity, url);
        }
    }
}

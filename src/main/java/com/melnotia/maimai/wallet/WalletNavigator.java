package com.melnotia.maimai.wallet;

import android.app.Activity;
import android.content.Intent;

/**
 * Screens the wallet opens: its own record (details) screen, a web page, and the task page,
 * which lives in the current room's menu.
 */
public class WalletNavigator {

    private WalletNavigator() {
    }

    public static void openRecord(Activity activity) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, RechargeDetailActivity.class));
    }

    public static void openWebPage(Activity activity, String url, String title) {
        WalletUtils.openUrl(activity, url, title);
    }

    /**
     * The tasks are shown in the room's menu, so this goes back to the current room (if any).
     */
    public static void openTaskPage(Activity activity) {
        WalletCallback callback = WalletManager.getCallback();
        if (callback != null && activity != null) {
            callback.returnToRoom(activity);
        }
    }
}

package com.melnotia.maimai.utils.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnotia.log.Logger;

/**
 * Screen events, registered at run time by KeepLiveManager: the keep-live activity is shown while
 * the screen is off and closed when it comes back on or the user unlocks.
 */
public class KeepLiveReceiver extends BroadcastReceiver {
    private static final String TAG = "KeepLiveReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.tag(TAG).info("onReceive " + action);
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            KeepLiveManager.getInstance().showKeepLiveActivity();
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            KeepLiveManager.getInstance().hideKeepLiveActivity();
        }
    }
}

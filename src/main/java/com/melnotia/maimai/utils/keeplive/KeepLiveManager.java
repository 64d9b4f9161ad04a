/*
 * Keeps the app's process active through a lazily created singleton. start() registers a receiver
 * for screen on, screen off and user-present broadcasts on the application context, then starts
 * KeepLiveService. showKeepLiveActivity and hideKeepLiveActivity launch and finish
 * KeepLiveActivity and track a visible flag that isActivityShowing reports. hideKeepLiveActivity
 * can only finish the activity once something has set the public activity field. When the service
 * connection reports a disconnect, the service is started again after a 500 ms delay.
 */
package com.melnotia.maimai.utils.keeplive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;

public class KeepLiveManager {
    private static final String TAG = "KeepLiveManager";
    private static KeepLiveManager instance;
    public KeepLiveActivity activity = null;
    private KeepLiveReceiver receiver = null;
    private static final int MAX_RETRY = 3;
    private int connectState;
    private boolean activityVisible = false;

    /**
     * Builds the instance on the first call; the second null check inside the class lock keeps two
     * racing threads from each constructing one.
     */
    public static KeepLiveManager getInstance() {
        if (instance == null) {
            synchronized (KeepLiveManager.class) {
                if (instance == null) {
                    instance = new KeepLiveManager();
                }
            }
        }
        return instance;
    }

    protected KeepLiveManager() {
        // The receiver is created once here, so every call to registerScreenReceiver registers
        // this same object.
        receiver = new KeepLiveReceiver();
    }

    public void start() {
        registerScreenReceiver();
        startServiceWithAppContext();
    }

    public void startService(Context context) {
        this.startService(context, null);
    }

    /**
     * Extras from bundle, when given, are copied onto the start intent. Any exception from
     * startService, such as the IllegalStateException newer Android versions raise for starts from
     * the background, is swallowed, and the call then does nothing.
     */
    public void startService(Context context, Bundle bundle) {
        try {
            Intent intent = new Intent(context, KeepLiveService.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startService(intent);
        } catch (Exception e) {}
    }

    private void startServiceWithAppContext() {
        startService(Utils.getApp());
    }

    public void showKeepLiveActivity() {
        Logger.tag(TAG).info("startKeepLiveActivity");
        Intent intent = new Intent();
        intent.setClassName(Utils.getApp().getPackageName(), KeepLiveActivity.class.getCanonicalName());
        // Needed because the start comes from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
        // Set as soon as the launch is requested, before the activity has actually appeared.
        activityVisible = true;
    }

    public void hideKeepLiveActivity() {
        Logger.tag(TAG).info("finishKeepLiveActivity");
        if (activity != null) {
            activity.finish();
        }
        // Cleared even when activity is null and nothing was finished.
        activityVisible = false;
    }

    public boolean isActivityShowing() {
        return activityVisible;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Resets the connection counter whenever the service comes back.
            connectState = 0;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            restartServiceDelayed();
        }
    };

    private void restartServiceDelayed() {
        // new Handler() uses the calling thread's Looper; ServiceConnection callbacks arrive on
        // the main thread, so the restart runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(Utils.getApp());
            }
        }, 500);
    }

    private void registerScreenReceiver() {
        Logger.tag(TAG).info("startKeepLiveReceiver");
        IntentFilter filter = new IntentFilter();
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this filter is built in code.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            // Registration errors are discarded; start() still goes on to start the service, only
            // without screen callbacks.
            Utils.getApp().registerReceiver(receiver, filter);
        } catch (Exception e) {}
    }

    public static void stopKeepLiveService() {
        // Static and based on the application context, so it can be called before the singleton
        // exists.
        Utils.getApp().stopService(new Intent(Utils.getApp(), KeepLiveService.class));
    }
}

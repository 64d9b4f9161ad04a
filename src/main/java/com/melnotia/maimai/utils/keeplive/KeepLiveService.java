/*
 * A started, unbound service (onBind returns null) that listens for room notification and exit
 * commands sent through LocalBroadcastManager. The receiver is registered in onCreate and
 * unregistered in onDestroy, so commands are handled only between those two calls. onStartCommand
 * answers START_STICKY, so the system recreates the service after killing it, and onCreate then
 * runs again.
 */
package com.melnotia.maimai.utils.keeplive;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;

public class KeepLiveService extends Service {
    private static final String TAG = "KeepLiveService";

    private static final int ERROR_CODE_INVALID = -1001;
    //显示房间通知
    public static final String ACTION_SHOW_ROOM_NOTIFY = "show_room_notify";
    //关闭房间通知
    public static final String ACTION_DISMISS_ROOM_NOTIFY = "dismiss_room_notify";
    //关闭整个app
    public static final String ACTION_MAIMAI_EXIT_APP = "maimai_exit_app";

    /**
     * Handles the three actions registered in onCreate. Showing is ignored when
     * AppState.currentRoomId is 0 (not in a room). Exiting removes the notification and stops the
     * service. Dismissing only removes the notification and leaves the service running.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.tag(TAG).debug("action: " + action);
            if (ACTION_SHOW_ROOM_NOTIFY.equals(action)) {
                if (AppState.currentRoomId == 0) {
                    return;
                }
                intent.getLongExtra("maimai_roomid", 0);
                intent.getStringExtra("maimai_room_name");
            } else if (ACTION_MAIMAI_EXIT_APP.equals(action)) {
                Logger.tag(TAG).info("leaveApp");
                // Removes the foreground notification before stopping, so exiting leaves no
                // notification behind.
                stopForeground(true);
                KeepLiveService.this.stopSelf();
            } else if (ACTION_DISMISS_ROOM_NOTIFY.equals(action)) {
                // Passing true also removes the notification itself, not only the foreground
                // status.
                KeepLiveService.this.stopForeground(true);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.tag(TAG).info("onCreate!");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_ROOM_NOTIFY);
        filter.addAction(ACTION_MAIMAI_EXIT_APP);
        filter.addAction(ACTION_DISMISS_ROOM_NOTIFY);
        // Local broadcasts stay inside this process, so only the app's own code can send these
        // three actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
        // Without a current room there is nothing to show, so any foreground notification is
        // dropped at once.
        if (AppState.currentRoomId == 0) {
            stopForeground(true);
        }
    }

    @Override
    public void onDestroy() {
        Logger.tag(TAG).info("onDestroy!");
        // Must pair with the registration in onCreate; without it the receiver would stay
        // reachable after the service is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so the null intent that a sticky restart delivers does no
        // harm.
        return Service.START_STICKY;
    }

}

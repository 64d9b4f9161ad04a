package com.melnotia.maimai.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Back press on a screen that keeps a room or call running: the screen may finish when another
 * screen of the app lies below it; when it is the last one, the app goes to the background
 * instead, so the room keeps running.
 */
public class BackPressHelper {

    private static final BackPressHelper INSTANCE = new BackPressHelper();

    public static BackPressHelper getInstance() {
        return INSTANCE;
    }

    private BackPressHelper() {
    }

    /**
     * True while more than one activity of the app is alive.
     */
    public boolean canFinish(Context context) {
        return com.blankj.utilcode.util.ActivityUtils.getActivityList().size() > 1;
    }

    public void handleBackPressed(Activity activity) {
        activity.moveTaskToBack(true);
    }
}

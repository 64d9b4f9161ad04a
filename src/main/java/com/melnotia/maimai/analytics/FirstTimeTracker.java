/*
 * Logs an event every time, and on the first call for each user id also logs a copy whose name is
 * the event name prefixed with "First". The flag is stored in ConfigStorage under the
 * FirstTimeWithUid store, keyed by event name plus uid.
 */
package com.melnotia.maimai.analytics;

import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.common.storage.config.ConfigStorage;

/**
 * 每个用户第一次打开某个event统计
 */

public class FirstTimeTracker {
    private static final String FIRST_TIME_STORE = "FirstTimeWithUid";
    public static final String KEY_HOME_GUIDE_ENABLE = "Key_HomeGuide_Enable";

    public static void trackFirstEvent(String eventName) {
        // For uid 42 and eventName "Click_Google", the key is "FirstClick_Google_42"; the first
        // call logs FirstClick_Google then Click_Google, and later calls log only Click_Google.
        String firstEvent = "First" + eventName;
        if (isFirstTime(firstEvent)) {
            AnalyticsTracker.getInstance().logEvent2(firstEvent);
            setFirstTime(firstEvent, false);
        }
        AnalyticsTracker.getInstance().logEvent2(eventName);
    }

    public static boolean isFirstTime(String event) {
        return (Boolean) ConfigStorage.get(FIRST_TIME_STORE, event + "_" +
                UserSession.getUid(), true);
    }

    public static void setFirstTime(String event, boolean value) {
        ConfigStorage.put(FIRST_TIME_STORE, event + "_" +
                UserSession.getUid(), value);
    }
}

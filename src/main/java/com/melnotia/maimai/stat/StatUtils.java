package com.melnotia.maimai.stat;

import com.melnotia.maimai.analytics.AnalyticsTracker;

/**
 * Reports a user action to the analytics tracker.
 */
public class StatUtils {

    public static void report(String eventName) {
        AnalyticsTracker.getInstance().logEvent2(eventName);
    }
}

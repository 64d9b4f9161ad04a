/*
 * Tracks whether the app is in the foreground by listening to every activity's resume and pause
 * events. A pause schedules a check 500 ms later on the main looper; a resume in that window
 * cancels it, so moving from one activity to the next never counts as leaving. Only when the check
 * runs with the app still paused is isResumed cleared. For example, if A pauses at 0 ms and B
 * resumes at 200 ms, the check is cancelled and isForeground stays true; if nothing resumes, at
 * 500 ms it becomes false.
 */
package com.melnotia.maimai.oversea.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private boolean isResumed;
    private boolean isPaused;
    private Handler handler;
    private Runnable backgroundRunnable;
    private final int backgroundDelayMs = 500;
    private static String TAG = ForegroundTracker.class.getSimpleName();

    /**
     * Created eagerly, so getInstance works before register; lifecycle events arrive only once
     * register has been called.
     */
    private static ForegroundTracker instance = new ForegroundTracker();

    private ForegroundTracker() {
        isResumed = false;
        // Starts as not resumed and paused, so isForeground is false until the first activity
        // resumes.
        isPaused = true;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(instance);

    }

    public static ForegroundTracker getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;
        isResumed = true;
        if (backgroundRunnable != null) {
            // Cancels any pending background check from an earlier pause.
            handler.removeCallbacks(backgroundRunnable);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;
        // Only one check is pending at a time: a new pause replaces the previous one.
        if (backgroundRunnable != null) {
            handler.removeCallbacks(backgroundRunnable);
        }
        // The app counts as backgrounded only if no activity resumes within the delay
        handler.postDelayed(backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // isResumed is true only if no check has cleared it since the last resume, and
                // isPaused is true only if nothing resumed after the pause.
                if (isResumed && isPaused) {
                    isResumed = false;
                    Log.i(TAG, "go background");
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, backgroundDelayMs);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean isForeground() {
        return isResumed;
    }
}

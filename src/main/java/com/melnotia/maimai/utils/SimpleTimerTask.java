package com.melnotia.maimai.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * A TimerTask whose work (onSuccess) runs on the main thread, so it may touch views: each tick of
 * the Timer posts it there.
 */
public abstract class SimpleTimerTask extends TimerTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void run() {
        MAIN.post(this::onSuccess);
    }

    public abstract void onSuccess();
}

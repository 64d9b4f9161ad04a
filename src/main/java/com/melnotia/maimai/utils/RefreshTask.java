package com.melnotia.maimai.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * A timer task whose ticks run on the main thread, so onTick may update views.
 */
public abstract class RefreshTask extends TimerTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onTick();

    @Override
    public void run() {
        MAIN.post(this::onTick);
    }
}

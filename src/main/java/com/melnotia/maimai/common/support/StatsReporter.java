package com.melnotia.maimai.common.support;

import android.os.SystemClock;

import com.melnotia.log.Logger;

import io.agora.openacall.OpenCallManager;

/**
 * Call statistics of the voice channel: started on join, stopped on leave, when the session's
 * length and the last network quality go to the log.
 */
public final class StatsReporter {

    public static final StatsReporter INSTANCE = new StatsReporter();
    private static final String TAG = "StatsReporter";

    private long startedAt;

    private StatsReporter() {
    }

    public synchronized void start() {
        startedAt = SystemClock.elapsedRealtime();
        Logger.tag(TAG).info("voice stats start");
    }

    /**
     * The own seat changed during the session (seated, left, or mic switched).
     */
    public synchronized void reportSeatChange() {
        Logger.tag(TAG).info("voice stats: own seat changed after %ss", startedAt == 0 ? 0
                : (SystemClock.elapsedRealtime() - startedAt) / 1000);
    }

    public synchronized void stop() {
        if (startedAt == 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        startedAt = 0;
        OpenCallManager manager = OpenCallManager.getInstance();
        Logger.tag(TAG).info("voice stats stop: %ss in channel, tx=%s rx=%s", seconds,
                manager.getTxQuality(), manager.getRxQuality());
    }
}

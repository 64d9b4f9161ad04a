package com.melnotia.maimai.netdata;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnotia.launch.Waiting;

import java.util.function.BooleanSupplier;

/**
 * Waiting for answers that arrive on other threads and are delivered on the main looper. The
 * looper clock is moved on with the real time waited, so delayed work (timers, heartbeats) runs.
 */
public final class MainLooper {
    private MainLooper() {
    }

    public static void waitUntil(BooleanSupplier condition) {
        Waiting.waitInRealTime(condition);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

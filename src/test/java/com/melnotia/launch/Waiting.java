package com.melnotia.launch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting on the app in a test: its requests are answered on other threads, its views on the main looper. */
public final class Waiting {
    private Waiting() {
    }

    /** Runs what is due on the main looper, one frame later (so lists lay out their rows). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Runs the main looper until the condition holds; fails after a minute (a first start loads
     * and instruments many classes, slow on a busy machine).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}

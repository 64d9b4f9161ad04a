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
        until(condition, Waiting::idle);
    }

    /**
     * As waitFor, the main looper's clock (and the animations on it) kept with the real one that
     * the stand-in's rounds and timers run on.
     */
    public static void waitInRealTime(BooleanSupplier condition) {
        long[] last = {System.currentTimeMillis()};
        until(condition, () -> {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last[0])));
            last[0] = now;
        });
    }

    /** Runs a step of the main looper until the condition holds; fails after a minute. */
    private static void until(BooleanSupplier condition, Runnable step) {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            step.run();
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

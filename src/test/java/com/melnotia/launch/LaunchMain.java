package com.melnotia.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: `mvn -q test-compile exec:exec@launch [-Dlaunch.activity=...] [-Dlaunch.click=<id name>]`
 * runs {@link AppStart} (the app under Robolectric) in its own JVM and ends with System.exit:
 * Robolectric leaves a non-daemon main-looper thread running.
 */
public final class LaunchMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

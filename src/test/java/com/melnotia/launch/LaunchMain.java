package com.melnotia.launch;

import com.melnotia.backend.Backend;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: `mvn -q test-compile exec:exec@launch [-Dlaunch.activity=...] [-Dlaunch.click=<id name>]`
 * starts the backend stand-in (port: -Dbackend.port, 0 = a free one) and publishes the setting that
 * points the app at it, then runs {@link AppStart} (the app under Robolectric) in its own JVM and
 * ends with System.exit: Robolectric leaves a non-daemon main-looper thread running.
 */
public final class LaunchMain {
    public static void main(String[] args) {
        Backend backend = Backend.shared();
        BackendSetting.publish(backend);
        System.out.println("== backend stand-in " + backend.baseUrl() + " (IM " + backend.wsUrl() + ")");
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

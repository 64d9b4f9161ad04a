package com.melnotia.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: `mvn -q test-compile exec:exec@launch [-Dlaunch.activity=...] [-Dlaunch.click=<id name>]`
 * starts the backend stand-in, then runs {@link AppStart} (the app under Robolectric) in its own JVM
 * and ends with System.exit:
 * Robolectric leaves a non-daemon main-looper thread running.
 */
public final class LaunchMain {
    public static void main(String[] args) {
        // the backend stand-in (on -Dbackend.port) and the setting that points the app at it: the
        // remote-config "base" value and the proxy for fixed hosts (see BackendSetting; the app's
        // preferences aren't reachable from here, the remote config carries the URL set)
        com.melnotia.backend.Backend backend = com.melnotia.backend.Backend.shared();
        System.setProperty("remoteconfig.base", backend.remoteConfigBase());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.out.println("== backend stand-in on " + backend.baseUrl() + ", IM on " + backend.wsUrl());
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

package com.melnotia.launch;

import com.google.gson.Gson;
import com.melnotia.backend.Backend;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;

/**
 * The setting that points the app at the backend stand-in, without touching the app's URLs:
 * the remote-config "base" value names the stand-in (read by the remote-config stand-in from
 * -Dremoteconfig.base), and the same URL set is stored as AppState.urlConfig, which UrlConfig
 * applies at start. Fixed hosts in the code (the cert-config host) reach the stand-in through
 * the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort); the object-storage uploads reach
 * it through oss.endpoint (read by OssManager).
 */
public final class BackendSetting {
    private BackendSetting() {
    }

    /** For the start command: publishes the setting of a backend started outside the app. */
    public static void publish(Backend backend) {
        System.setProperty("backend.url", backend.baseUrl());
        System.setProperty("remoteconfig.base", backend.remoteConfigBase());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("oss.endpoint", backend.baseUrl());
    }

    /**
     * Writes the setting into the app (call before UrlConfig.init()). The start command's backend
     * is used when LaunchMain published one; otherwise (tests) this process's backend is started.
     */
    public static void apply() {
        if (System.getProperty("backend.url") == null) {
            Backend backend = Backend.shared();
            System.setProperty("remoteconfig.base", backend.remoteConfigBase());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
            System.setProperty("oss.endpoint", backend.baseUrl());
        }
        AppState.urlConfig.set(new Gson().fromJson(System.getProperty("remoteconfig.base"), UrlConfigItem.class));
    }
}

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
 * the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort); so does object storage, named
 * by oss.endpoint (read by OssManager) with a host name of its own, as the public URLs of its
 * files carry no port. The remote-config "commons" value offers Snapchat sign-in.
 */
public final class BackendSetting {
    /** The object-storage host (a reserved test name, reached only through the proxy). */
    private static final String OSS_ENDPOINT = "http://storage.backend.test";

    private BackendSetting() {
    }

    /** For the start command: publishes the setting of a backend started outside the app. */
    public static void publish(Backend backend) {
        System.setProperty("backend.url", backend.baseUrl());
        point(backend);
    }

    /**
     * Writes the setting into the app (call before UrlConfig.init()). The start command's backend
     * is used when LaunchMain published one; otherwise (tests) this process's backend is started.
     */
    public static void apply() {
        if (System.getProperty("backend.url") == null) {
            point(Backend.shared());
        }
        AppState.urlConfig.set(new Gson().fromJson(System.getProperty("remoteconfig.base"), UrlConfigItem.class));
    }

    private static void point(Backend backend) {
        System.setProperty("remoteconfig.base", backend.remoteConfigBase());
        System.setProperty("remoteconfig.commons", "{\"enableSnapchat\":true}");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("oss.endpoint", OSS_ENDPOINT);
    }
}

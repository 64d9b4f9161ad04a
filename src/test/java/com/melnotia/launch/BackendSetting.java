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
 * the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort).
 */
public final class BackendSetting {
    private BackendSetting() {
    }

    /** Starts (once) the backend and writes the setting; call before UrlConfig.init(). */
    public static Backend apply() {
        Backend backend = Backend.shared();
        String base = backend.remoteConfigBase();
        System.setProperty("remoteconfig.base", base);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        AppState.urlConfig.set(new Gson().fromJson(base, UrlConfigItem.class));
        return backend;
    }
}

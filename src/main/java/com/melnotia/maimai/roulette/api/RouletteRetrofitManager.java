/*
 * Lazily builds the single Retrofit manager for RouletteApiService from the configured API URL. It
 * uses double-checked locking on a private lock object, so concurrent first callers still create
 * only one instance.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class RouletteRetrofitManager extends BaseRetrofitManager<RouletteApiService> {

    /**
     * volatile, so a thread that skips the lock never sees a partly constructed instance.
     */
    private static volatile RouletteRetrofitManager instance;
    private static final Object lock = new Object();

    RouletteRetrofitManager(String url) {
        super(url);
    }

    public static RouletteRetrofitManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    String url = UrlConfig.UrlStrings.apiUrl;
                    // Retrofit requires a base URL ending in a slash; File.separator is "/" on
                    // Android.
                    if (!url.endsWith(File.separator)) {
                        url += File.separator;
                    }
                    instance = new RouletteRetrofitManager(url);
                }
            }
        }
        return instance;
    }
}

/*
 * Holds one lazily built Retrofit manager for the PK service, created through double-checked
 * locking. Its base URL comes from UrlConfig's apiUrl, with a trailing separator added when it is
 * missing.
 */
package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class PKRetrofitManager extends BaseRetrofitManager<PKRequest> {

    /**
     * volatile lets threads that skip the lock see a fully constructed instance.
     */
    private static volatile PKRetrofitManager sRouletteRetrofitManager;
    private static final Object cObject                    = new Object();

    /**
     * Package-private, so callers outside this package go through getInstance.
     */
    PKRetrofitManager(String baseUrl) {
        super(baseUrl);
    }

    public static PKRetrofitManager getInstance() {
        if (sRouletteRetrofitManager == null) {
            synchronized (cObject) {
                if (sRouletteRetrofitManager == null) {
                    String finalUrl = UrlConfig.UrlStrings.apiUrl;
                    // Retrofit rejects a base URL whose path lacks a trailing slash;
                    // File.separator is "/" on Unix-like systems.
                    if (!finalUrl.endsWith(File.separator)) {
                        finalUrl += File.separator;
                    }
                    sRouletteRetrofitManager = new PKRetrofitManager(finalUrl);
                }
            }
        }
        return sRouletteRetrofitManager;
    }
}

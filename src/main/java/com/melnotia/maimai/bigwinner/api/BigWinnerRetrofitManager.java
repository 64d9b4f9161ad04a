/*
 * Holds one lazily created BaseRetrofitManager for the big winner API, built on the configured API
 * URL.
 */
package com.melnotia.maimai.bigwinner.api;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

/**
 * 大奖赛Api接口管理
 */

public class BigWinnerRetrofitManager extends BaseRetrofitManager<BigWinnerApi> {
    private static final Object LOCK = new Object();
    private static volatile BigWinnerRetrofitManager instance;

    BigWinnerRetrofitManager(String baseUrl) {
        super(baseUrl);
    }

    public static BigWinnerRetrofitManager getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile field lets the outer check skip the lock once
            // set, and the inner check stops two racing threads from each building a manager.
            synchronized (LOCK) {
                if (instance == null) {
                    String baseUrl = UrlConfig.UrlStrings.apiUrl;
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl = baseUrl + File.separator;
                    }
                    instance = new BigWinnerRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }
}

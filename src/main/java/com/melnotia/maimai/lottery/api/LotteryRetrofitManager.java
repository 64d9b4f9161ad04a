/*
 * Holds the single Retrofit manager for LotteryApi, built lazily on the first getInstance() call
 * with the app's API base URL.
 */
package com.melnotia.maimai.lottery.api;

import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.UrlConfig;

import java.io.File;

public class LotteryRetrofitManager extends BaseRetrofitManager<LotteryApi> {
    private static volatile LotteryRetrofitManager instance;
    private static final Object LOCK = new Object();

    LotteryRetrofitManager(String baseUrl) {
        super(baseUrl);
    }

    public static LotteryRetrofitManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the inner null check stops two threads that both passed the outer one
        // from building two managers.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String baseUrl = UrlConfig.UrlStrings.apiUrl;
                    // Ensures a trailing separator, e.g. ".../api" becomes ".../api/"; on Android
                    // File.separator is "/".
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl = baseUrl + File.separator;
                    }
                    instance = new LotteryRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }

}

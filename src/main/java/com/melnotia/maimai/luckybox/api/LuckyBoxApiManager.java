/*
 * Supplies one shared Retrofit manager for the lucky box API, created lazily under a lock with the
 * configured API URL as its base.
 */
package com.melnotia.maimai.luckybox.api;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class LuckyBoxApiManager extends BaseRetrofitManager<LuckyBoxApi> {

    /**
     * volatile makes the unlocked first check see only a fully constructed instance.
     */
    private static volatile LuckyBoxApiManager instance;
    private static final Object lock = new Object();

    public static LuckyBoxApiManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // The second check stops a thread that waited on the lock from building another
                // instance.
                if (instance == null) {
                    String temp = UrlConfig.UrlStrings.apiUrl;
                    // Retrofit requires a base URL ending in a slash, which File.separator is on
                    // Android.
                    if (!temp.endsWith(File.separator)) {
                        temp += File.separator;
                    }
                    instance = new LuckyBoxApiManager(temp);
                }
            }
        }
        return instance;
    }

    LuckyBoxApiManager(String url) {
        super(url);
    }
}

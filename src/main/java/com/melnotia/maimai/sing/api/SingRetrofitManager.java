/*
 * Keeps one lazily created Retrofit manager for the sing API. It is built by double-checked
 * locking on LOCK, and the volatile instance lets other threads see it fully constructed.
 */
package com.melnotia.maimai.sing.api;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class SingRetrofitManager extends BaseRetrofitManager<SingApiService> {
    private static volatile SingRetrofitManager instance;
    private static final Object LOCK = new Object();

    SingRetrofitManager(String baseUrl) {
        super(baseUrl);
    }

    public static SingRetrofitManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String baseUrl = UrlConfig.UrlStrings.apiUrl;
                    // The base URL is read once and given a trailing separator, so host/api
                    // becomes host/api/; later changes to apiUrl are not picked up.
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl = baseUrl + File.separator;
                    }
                    instance = new SingRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }
}

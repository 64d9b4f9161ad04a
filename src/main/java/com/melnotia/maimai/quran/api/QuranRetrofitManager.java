/*
 * Lazily creates the one BaseRetrofitManager for QuranApiService, built from
 * UrlConfig.UrlStrings.apiUrl.
 */
package com.melnotia.maimai.quran.api;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class QuranRetrofitManager extends BaseRetrofitManager<QuranApiService> {
    private static volatile QuranRetrofitManager instance ;
    private static final Object LOCK = new Object();

    QuranRetrofitManager(String baseUrl) {
        super(baseUrl);
    }

    public static QuranRetrofitManager getInstance() {
        // The volatile field lets this unlocked check see a fully built instance; the second check
        // under LOCK keeps two first callers from both constructing one.
        if(instance == null) {
            synchronized (LOCK){
                if(instance == null) {
                    String baseUrl = UrlConfig.UrlStrings.apiUrl;
                    // The separator is appended only when absent, so it is never doubled.
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl += File.separator;
                    }
                    instance = new QuranRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }
}

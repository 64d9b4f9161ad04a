/*
 * Lazily creates the one BaseRetrofitManager for RedPackageApiService, built from the same
 * UrlConfig.UrlStrings.apiUrl as the Quran manager.
 */
package com.melnotia.maimai.redpackage.net;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class RedPackageRetrofitManager extends BaseRetrofitManager<RedPackageApiService> {
    private static volatile RedPackageRetrofitManager instance ;
    private static final Object LOCK = new Object();

    RedPackageRetrofitManager(String baseUrl) {
        super(baseUrl);
    }

    public static RedPackageRetrofitManager getInstance() {
        // The unlocked check skips synchronization once the volatile instance is set; the repeat
        // check under LOCK keeps concurrent first callers from building two managers.
        if(instance == null) {
            synchronized (LOCK){
                if(instance == null) {
                    String baseUrl = UrlConfig.UrlStrings.apiUrl;
                    // A trailing separator is added only when absent.
                    if (!baseUrl.endsWith(File.separator)) {
                        baseUrl += File.separator;
                    }
                    instance = new RedPackageRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }
}

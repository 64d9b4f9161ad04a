/*
 * Provides the single LoginRetrofitManager, whose base class supplies the LoginApiService used by
 * LoginRequests.
 */
package com.melnotia.maimai.login.api;

import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.UrlConfig;

import java.io.File;

public class LoginRetrofitManager extends BaseRetrofitManager<LoginApiService> {

    private static volatile LoginRetrofitManager instance;
    private static final Object LOCK = new Object();

    LoginRetrofitManager(String uri) {
        super(uri);
    }

    public static LoginRetrofitManager getInstance() {
        // Double-checked locking on the volatile field creates the manager once even when first
        // calls race.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String url = UrlConfig.UrlStrings.apiUrl;
                    // Ensures the base URL ends with a separator, so an apiUrl ending in v1
                    // becomes v1/.
                    if (!url.endsWith(File.separator)) {
                        url += File.separator;
                    }
                    instance = new LoginRetrofitManager(url);
                }
            }
        }
        return instance;
    }
}

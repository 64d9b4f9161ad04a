/*
 * Supplies one lazily created, process-wide Retrofit manager for VoteApi, built against the
 * configured API URL.
 */
package com.melnotia.maimai.vote.api;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class VoteApiManager extends BaseRetrofitManager<VoteApi> {

    private static final Object LOCK = new Object();
    private static volatile VoteApiManager instance;

    VoteApiManager(String apiUrl) {
        super(apiUrl);
    }

    public static VoteApiManager getInstance() {
        // This is double-checked locking. The volatile field lets callers skip the lock once the
        // instance exists, and the second null check inside the lock stops two threads from each
        // building one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String apiUrl = UrlConfig.UrlStrings.apiUrl;
                    // A trailing separator is appended when missing, so the base URL always ends
                    // with one.
                    if (!apiUrl.endsWith(File.separator)) {
                        apiUrl += File.separator;
                    }
                    instance = new VoteApiManager(apiUrl);
                }
            }
        }
        return instance;
    }

}

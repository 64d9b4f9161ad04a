/*
 * Lazily builds one shared LuckyNumberRetrofitManager using double-checked locking on a private
 * lock. The volatile field makes other threads see the instance only once it is fully constructed.
 * The base URL comes from UrlConfig.UrlStrings.apiUrl.
 */
package com.melnotia.maimai.luckynumber.api;

import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.UrlConfig;

import java.io.File;

public class LuckyNumberRetrofitManager extends BaseRetrofitManager<LuckyNumberApiService> {

    private static final Object lock = new Object();
    private static volatile LuckyNumberRetrofitManager instance = null;

    LuckyNumberRetrofitManager(String url) {
        super(url);
    }

    public static LuckyNumberRetrofitManager getInstance(){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    String baseUrl= UrlConfig.UrlStrings.apiUrl;
                    // Appends File.separator, which is a slash on Android, when it is missing, so
                    // the base URL always ends with one.
                    if(!baseUrl.endsWith(File.separator)){
                        baseUrl = baseUrl+File.separator;
                    }
                    instance = new LuckyNumberRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }

}

/*
 * Lazily creates the one shared LudoRetrofitManager using double-checked locking on a private lock
 * with a volatile field. Its base URL is UrlConfig.UrlStrings.apiUrl with a trailing separator
 * ensured. It uses the same host as the lucky-number manager but keeps its own instance.
 */
package com.melnotia.maimai.ludo.api;

import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.UrlConfig;

import java.io.File;

public class LudoRetrofitManager extends BaseRetrofitManager<LudoApiService> {

    private static final Object lock = new Object();
    private static volatile LudoRetrofitManager instance = null;

    LudoRetrofitManager(String url) {
        super(url);
    }

    public static LudoRetrofitManager getInstance(){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    String baseUrl= UrlConfig.UrlStrings.apiUrl;
                    if(!baseUrl.endsWith(File.separator)){
                        baseUrl = baseUrl+File.separator;
                    }
                    instance = new LudoRetrofitManager(baseUrl);
                }
            }
        }
        return instance;
    }

}

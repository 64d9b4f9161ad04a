/*
 * Adds a request Cache-Control max-age of MAX_AGE days to every request before passing it down the
 * chain.
 */
package com.melnotia.maimai.net.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置缓存拦截器
 */
public class CacheInterceptor implements Interceptor {
    /**
     * 缓存3个月
     */
    public static final int MAX_AGE = 90;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 90 days becomes max-age=7776000 seconds. OkHttps adds this only to the cache client and
        // as a network interceptor, which runs after OkHttp's own cache lookup.
        CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(MAX_AGE, TimeUnit.DAYS)
                .build();
        Request newRequest = request.newBuilder()
                .cacheControl(cacheControl)
                .build();
        return chain.proceed(newRequest);
    }
}

/*
 * Relabels requests whose URL contains /support/report/traceInfo as gzip-encoded octet-stream
 * POSTs and passes every other request on untouched.
 */
package com.melnotia.maimai.net.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BusinessInterceptor implements Interceptor {
    public static final String TAG = "GzipInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request request;
        // The body bytes are passed on as they are; this step only sets the two headers and forces
        // POST. OkHttps adds it as a network interceptor, so it runs after AppLogInterceptor.
        if (originalRequest.url().toString().contains("/support/report/traceInfo")) {
            Request upRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .header("Content-Type", "application/octet-stream;charset=UTF-8")
                    .post(originalRequest.body())
                    .build();

            request = upRequest;
        } else {
            request = originalRequest;
        }

        return chain.proceed(request);
    }
}

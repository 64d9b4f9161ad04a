package com.melnotia.maimai.net.http;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Hook for the network debugging interceptor. Stetho is not part of this build, so the builder
 * is returned as it is.
 */
public class StethoUtils {
    public static OkHttpClient.Builder configureInterceptor(OkHttpClient.Builder builder) {
        return builder;
    }

    /** Starts the inspector; with no Stetho in this build there is nothing to start. */
    public static void init(Context context) {
    }
}

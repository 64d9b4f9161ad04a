/*
 * Adds the common token and the current UI language as headers to each request, replacing any
 * values already set under those names.
 */
package com.melnotia.maimai.net.http;

import com.melnotia.maimai.utils.LocaleUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PublicParamInterceptor implements Interceptor {
    public static final String TAG = "PublicParamInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String token = RequestUtil.commonParam();
        String lang = LocaleUtils.getCurrentLocale().getLanguage();
        // Java's Locale reports Indonesian with the legacy code in, so it is rewritten to id: a
        // locale built from id-ID gives in here, and id is sent.
        if (lang.startsWith("in")) {
            lang = "id";
        }

        Request request = originalRequest.newBuilder()
                .header("mm-token", token)
                .header("Accept-Language", lang)
                .build();

        return chain.proceed(request);
    }
}

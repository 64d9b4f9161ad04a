/*
 * Holds three process-wide OkHttpClient instances, each built lazily on first use by a holder
 * class whose static initializer runs once. The base and cache clients share the TLS setup,
 * key-pinning hostname verifier and interceptors. The cache client adds a 256 MiB disk cache,
 * 60-second timeouts and CacheInterceptor, and the WebSocket client is derived from the base
 * client.
 */
package com.melnotia.maimai.net.http;

import com.melnotia.maimai.net.websocket.TSLUtils;
import com.melnotia.maimai.AppState;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class OkHttps {
    /**
     * 1024 * 1024 * 256 = 268,435,456 bytes.
     */
    private static final int CACHE_SIZE = 1024 * 1024 * 256;
    private static final int DEFAULT_TIMEOUT = 30;

    private OkHttps() {
    }

    public static OkHttpClient getBaseOkClient() {
        return BaseOkHttpHolder.OK;
    }

    public static OkHttpClient getCacheOkClient() {
        return CacheOkHttpHolder.OK;
    }

    public static OkHttpClient getWebSocketClient() {
        return OkWebSocketHttpHolder.OK;
    }

    /**
     * 基础OkHttp客户端
     */
    private static class BaseOkHttpHolder {
        private static final OkHttpClient OK;

        static {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //stetho调试网络工具
            builder = StethoUtils.configureInterceptor(builder);
            builder.sslSocketFactory(TSLUtils.getSSLSocketFactory(), TSLUtils.getTrustManager()[0])
                    .hostnameVerifier(CertConfigVerifier.get())
                    .addNetworkInterceptor(new BusinessInterceptor())
                    .addInterceptor(new PublicParamInterceptor())
                    .addInterceptor(new AppLogInterceptor())
                    .retryOnConnectionFailure(true)
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
            OK = builder.build();
        }
    }

    /**
     * Cache接口的OkHttp客户端
     */
    private static class CacheOkHttpHolder {
        private static final OkHttpClient OK;

        static {
            // The cache directory comes from AppState and is fixed when this holder first loads.
            Cache cache = new Cache(AppState.getHttpCacheDir(), CACHE_SIZE);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //stetho调试网络工具
            builder = StethoUtils.configureInterceptor(builder);
            builder.sslSocketFactory(TSLUtils.getSSLSocketFactory(), TSLUtils.getTrustManager()[0])
                    .hostnameVerifier(CertConfigVerifier.get())
                    .addNetworkInterceptor(new BusinessInterceptor())
                    .addNetworkInterceptor(new CacheInterceptor())
                    .addInterceptor(new PublicParamInterceptor())
                    .addInterceptor(new AppLogInterceptor())
                    .retryOnConnectionFailure(true)
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .cache(cache);
            OK = builder.build();
        }
    }

    /**
     * Web socket 的OkHttp客户端
     */
    private static class OkWebSocketHttpHolder {
        private static final OkHttpClient OK;

        static {
            // newBuilder copies the base client's settings, so this client keeps its verifier,
            // interceptors and 30-second timeouts and only stops retrying on connection failure;
            // calling getBaseOkClient here also initializes the base holder first.
            OkHttpClient.Builder builder = getBaseOkClient()
                    .newBuilder()
                    .retryOnConnectionFailure(false);
            OK = builder.build();
        }
    }
}

/*
 * Keeps one RetrofitManager per normalized base URL, so repeated lookups for the same address
 * share a single instance.
 */
package com.melnotia.maimai.net.http;

import android.text.TextUtils;

import com.melnotia.maimai.UrlConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RetrofitManager extends BaseRetrofitManager<ApiService> {
  public static final String TAG = "RetrofitManager";

  private static Map<String, RetrofitManager> retrofitManagerMap = new HashMap<>();

  RetrofitManager(String baseUrl) {
    super(baseUrl);
  }

  public static RetrofitManager getInstance(String baseUrl) {
    // An empty or null URL falls back to the configured API URL.
    if (TextUtils.isEmpty(baseUrl)) {
      baseUrl = UrlConfig.UrlStrings.apiUrl;
    }
    if (!baseUrl.endsWith(File.separator)) {
      baseUrl += File.separator;
    }

    RetrofitManager retrofitManager = retrofitManagerMap.get(baseUrl);
    if (retrofitManager == null) {
      retrofitManager = new RetrofitManager(baseUrl);
      retrofitManagerMap.put(baseUrl, retrofitManager);
    }

    return retrofitManager;
  }
}

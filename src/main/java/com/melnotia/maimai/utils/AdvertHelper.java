/*
 * Fetches the app's advert configuration over the network, evicts the in-memory copy of the advert
 * image it names, and stores the config as JSON in config storage under a fixed group and key;
 * loadAdvertConfig reads it back. A null config is saved as an empty string, which the loader
 * turns back into null, so a response whose body has no config clears what was stored.
 */
package com.melnotia.maimai.utils;

import android.text.TextUtils;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.net.http.AdvertConfig;
import com.melnotia.maimai.net.http.AdvertConfigRsp;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.ui.glide.GlideUtils;

import io.reactivex.disposables.Disposable;

public class AdvertHelper {
    private static final String ADVERT_GROUP = "AppAdvert";
    private static final String ADVERT_CONFIG_KEY = "AdvertConfig";

    public static void fetchAdvertConfig() {
        Disposable disposable = MaiMaiAgent.getAppAdvertConfig().subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object result) {
                // The observer hands over an untyped result, so it is cast to the expected
                // response shape.
                HttpResponse<AdvertConfigRsp> response = (HttpResponse<AdvertConfigRsp>) result;
                handleResponse(response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
            }

            public void handleResponse(HttpResponse<AdvertConfigRsp> response) {
                // A missing response or body leaves the stored config untouched, unlike a body
                // with a null config, which clears it.
                if (response == null || response.data == null) return;
                AdvertConfig config = response.data.getAdvertConfig();
                if (config != null && !TextUtils.isEmpty(config.getAndroidImg())) {
                    // Evicts the memory-cached copy of the image at this URL so a later load does
                    // not reuse the copy held in memory.
                    GlideUtils.clearMemoryCache(AppContext.getContext(), config.getAndroidImg());
                }
                saveAdvertConfig(config);
            }
        });
    }

    public static void saveAdvertConfig(AdvertConfig config) {
        if (config == null) {
            ConfigStorage.put(ADVERT_GROUP, ADVERT_CONFIG_KEY, "");
        } else {
            ConfigStorage.put(ADVERT_GROUP, ADVERT_CONFIG_KEY, GsonUtils.toJson2(config));
        }
    }

    public static AdvertConfig loadAdvertConfig() {
        // Returns null both when nothing was saved and when an empty string was saved for a null
        // config.
        String json = (String) ConfigStorage.get(ADVERT_GROUP, ADVERT_CONFIG_KEY, "");
        if (TextUtils.isEmpty(json)) return null;
        return GsonUtils.fromJson(json, AdvertConfig.class);
    }
}

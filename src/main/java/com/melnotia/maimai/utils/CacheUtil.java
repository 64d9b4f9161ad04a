/*
 * Fetches the common config from the server, keeps it in a static cache backed by
 * AppState.commonConfig, and answers feature switches such as leave-mic, audio change and the
 * direct broadcast mark from it. init starts the request. On success, handleConfig first merges
 * the remote url settings into the stored url config for the current environment, then caches and
 * persists the config, stores its direct broadcast mark and posts CommonConfigUpdatedEvent.
 * Readers fall back to the persisted copy until a response arrives. The remaining helpers store
 * lists and objects as JSON strings under the AppConfig storage name.
 */
package com.melnotia.maimai.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.UrlConfig.UrlStrings;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.CommonConfigUpdatedEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.CommonConfig;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * App common config manager, loads and caches the config from /config/config/{version}.
 */
public class CacheUtil {
    private static final String TAG = "AppConfigUtil";

    /**
     * Cached common config
     */
    private static CommonConfig commonConfig;

    private static UrlSettings pendingUrlSettings;
    /**
     * While pendingUrlSettings is set, successive applyUrlSettings calls alternate: the first
     * merges and sets this flag, the next only clears it, and the third merges again.
     */
    private static boolean urlSettingsApplied;

    /**
     * Cached direct broadcast mark of the channel
     */
    private static String channelDirectBroadcastFlag = "";

    /**
     * Storage name under which saveList, saveObject and their loaders keep JSON strings in
     * ConfigStorage.
     */
    public static final String SP_NAME = "AppConfig";

    /**
     * Initialize all configs.
     */
    public static void init() {
        requestCommonConfig();
        AdvertHelper.fetchAdvertConfig();

    }

    /**
     * Reads the persisted config lazily on first use; it stays null until a response arrives or a
     * copy was persisted earlier, which is why every reader below checks for null.
     */
    public static CommonConfig getCommonConfig() {
        if (commonConfig == null) {
            commonConfig = com.melnotia.maimai.AppState.commonConfig.get();
        }
        return commonConfig;
    }


    /**
     * 获取离麦开关
     */
    public static boolean isLeaveMic() {
        CommonConfig config = getCommonConfig();
        return config != null && config.getLeaveMic() != 0;
    }


    /**
     * 判断房间是否在离麦白名单中
     */
    public static boolean isLeaveMicExcluded(String managerId, long roomId) {
        // Exclusion entries are matched as managerId-roomId, e.g. manager "a7" and room 42 give
        // "a7-42"; a missing config or list yields false.
        String room = managerId + "-" + roomId;
        CommonConfig config = getCommonConfig();
        List<String> excludeRoomIds = config == null ? null : config.getLeaveMicExclude();
        return (excludeRoomIds != null && excludeRoomIds.size() > 0 && excludeRoomIds.contains(room));
    }

    /**
     * 获取音效调整开关
     */
    public static boolean isAudioChange() {
        CommonConfig config = getCommonConfig();
        return config != null && config.getAudioChange() != 0;
    }

    /**
     * Requests the common config; on success it is cached and persisted.
     */
    private static void requestCommonConfig() {
        // The response is handled asynchronously; failures are only logged, leaving the cached or
        // persisted config in place.
        MaiMaiAgent.getCommonConfig().subscribe(new HttpResponseObserver<HttpResponse<CommonConfig>>() {
            @Override
            public void onSuccess(HttpResponse<CommonConfig> response) {
                handleConfig(response);
            }

            @Override
            public void onFailure(BaseException e) {
                Logger.tag(TAG).info("getCommonConfig" + "  " + e.getMessage() + "  " + e.getStackTrace());
            }

            public void handleConfig(HttpResponse<CommonConfig> response) {
                Logger.tag("MaiMaiAgent").debug("/config/config/{version}: %s", response);
                if (response.data != null) {
                    pendingUrlSettings = response.data.urlSettings;
                    applyUrlSettings();
                    commonConfig = response.data;
                    Logger.tag(TAG).debug("getCommonConfig" + commonConfig);
                    // The memory cache is updated at once, while the persisted copy is written on
                    // a background thread.
                    persistCommonConfig(commonConfig);
                    setDirectBroadcastMark(commonConfig.getIsDirectBroadcast());
                    // Every step above runs before the event is posted, so listeners that call
                    // getCommonConfig or read the url config see the new values.
                    EventBusHelper.postMessage(new CommonConfigUpdatedEvent());
                }
            }
        });
    }

    /**
     * Overrides the stored url settings of the current environment with the remote ones once;
     * a later call only resets the applied flag.
     */
    public static void applyUrlSettings() {
        if (pendingUrlSettings != null && !urlSettingsApplied) {
            // Only the entry for the current environment changes: test when UrlStrings.debug is
            // set, prod otherwise; empty remote fields keep the stored values.
            UrlConfigItem configItem = com.melnotia.maimai.AppState.urlConfig.get();

            if (configItem != null) {
                UrlItem urlItem;
                if (UrlStrings.debug) {
                    urlItem = configItem.test;
                } else {
                    urlItem = configItem.prod;
                }

                if (urlItem != null && urlItem.urlSettings != null) {
                    if (!TextUtils.isEmpty(pendingUrlSettings.h5Url)) {
                        urlItem.urlSettings.h5Url = pendingUrlSettings.h5Url;
                    }

                    if (!TextUtils.isEmpty(pendingUrlSettings.wsUrl)) {
                        urlItem.urlSettings.wsUrl = pendingUrlSettings.wsUrl;
                    }

                    if (!TextUtils.isEmpty(pendingUrlSettings.apiUrl)) {
                        urlItem.urlSettings.apiUrl = pendingUrlSettings.apiUrl;
                    }

                    if (!TextUtils.isEmpty(pendingUrlSettings.officialWebsite)) {
                        urlItem.urlSettings.officialWebsite = pendingUrlSettings.officialWebsite;
                    }

                    // The modified item is written back, so the merged urls are kept in
                    // AppState.urlConfig.
                    com.melnotia.maimai.AppState.urlConfig.set(configItem);
                }
            }

            // Marked applied even when no stored url config or matching item existed, so nothing
            // is merged until the flag is cleared again.
            urlSettingsApplied = true;
        } else {
            urlSettingsApplied = false;
        }
    }

    /**
     * Persist the config object async
     */
    private static void persistCommonConfig(final CommonConfig config) {
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                com.melnotia.maimai.AppState.commonConfig.set(config);
                Logger.tag(TAG).info("getCommonConfig result " + GsonUtils.toJson2(config));
            }
        });
    }

    /**
     * 检测当前是不是直播模式
     */
    public static boolean isDirectBroadcast() {
        // Only the exact value "1" counts as direct broadcast; null, empty or "0" give false.
        String marker = getDirectBroadcastMark();
        if (TextUtils.equals(marker, "1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取房间直播标识
     */
    private static String getDirectBroadcastMark() {
        // An empty cached flag is reloaded from preferences with "0" as default, so the last
        // stored mark is used until a config response replaces it.
        if (StringUtils.isEmpty(channelDirectBroadcastFlag)) {
            channelDirectBroadcastFlag = PreferenceUtils.getString(Utils.getApp(), "mark_channel_isdirectbroadcast", "0");
        }
        return channelDirectBroadcastFlag;
    }

    /**
     * 设置房间直播标识
     */
    public static void setDirectBroadcastMark(String isDirectBroadcast) {
        // Updates memory and preferences together, so later reads from either agree.
        channelDirectBroadcastFlag = isDirectBroadcast;
        PreferenceUtils.putString(Utils.getApp(),"mark_channel_isdirectbroadcast", isDirectBroadcast);
    }


    /**
     * Returns an empty string instead of null while no config is known; getMoneyVoice2 does the
     * same.
     */
    public static String getGiftVoice2() {
        if (getCommonConfig() == null){
            return "";
        }
        return getCommonConfig().getGiftVoice();
    }
    public static String getMoneyVoice2(){
        if (getCommonConfig() == null){
            return "";
        }
        return getCommonConfig().getMoneyVoice();
    }



    /**
     * A null list is stored as an empty string, which loadList reads back as an empty list.
     */
    public static <T> void saveList(List<T> list, String spKey) {

        String json = "";
        if (list != null) {
            json = GsonUtils.toJson2(list);
        }

        ConfigStorage.put(SP_NAME, spKey, json);
    }

    public static <T> List<T> loadList( Class<T> type, String spKey) {

        final String json = (String) ConfigStorage.get(SP_NAME, spKey, "");

        List<T> list = null;

        if (!TextUtils.isEmpty(json)) {
            // Builds the List<type> generic type so Gson creates elements of the given class
            // rather than generic maps.
            Type realType = new ParameterizedTypeImpl(List.class, new Class[]{type});
            list = (List<T>) GsonUtils.fromJson(json, realType);
        }

        // Callers always get a non-null list, empty when nothing was stored or parsing yielded
        // null.
        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }
    /**
     * 保存对象实体
     */
    public static void saveObject(Object obj, String spKey) {
        String json = GsonUtils.toJson2(obj);;
        ConfigStorage.put(SP_NAME, spKey, json);
    }

    /**
     * 取出对象实体
     */
    public static <T> T loadObject( Class<T> type, String spKey) {

        final String json = (String) ConfigStorage.get(SP_NAME, spKey, "");

        // Without stored JSON, a fresh instance is made with the no-arg constructor; if reflection
        // fails, the method returns null.
        if (TextUtils.isEmpty(json)) {
            try {
                return type.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }
        return GsonUtils.fromJson(json, type);
    }
}

/*
 * Chooses the server addresses and network heartbeat settings the app uses, starting from built-in
 * defaults and from values stored in AppState, and refreshes those stored values from Firebase
 * Remote Config. init() gets the Remote Config instance and calls applyConfig(), which replaces a
 * missing or unusable stored entry with the defaults and publishes the chosen objects in
 * activeUrlConfig and activeNetConfig. fetchRemoteConfig() later parses the "base" and
 * "net_config" JSON strings into AppState and posts a RemoteConfigFetchedEvent carrying the
 * outcome. The nested UrlStrings class turns activeUrlConfig into concrete page addresses once,
 * when it is first used, and URL repeats some of them under other names.
 */
package com.melnotia.maimai;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.RemoteConfigFetchedEvent;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlSettings;
import com.melnotia.maimai.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class UrlConfig {

    /**
     * Set by applyConfig(); UrlStrings also replaces it with defaultUrlConfig if it, its prod
     * entry or prod's urlSettings is null when UrlStrings is first loaded.
     */
    public static UrlConfigItem activeUrlConfig;
    /**
     * Set only by applyConfig(), to the stored NetConfig when its heartbeatInterval is positive
     * and to defaultNetConfig otherwise.
     */
    public static NetConfig activeNetConfig;

    /**
     * Built-in addresses for four environments, used whenever the stored config is missing or has
     * no prod entry; UrlStrings reads test in debug builds and prod otherwise. Each
     * officialWebsite ends with "/" because UrlStrings appends page names to it directly.
     */
    public static final UrlConfigItem defaultUrlConfig = new UrlConfigItem();
    static {
        defaultUrlConfig.prod = new UrlItem();
        defaultUrlConfig.prod.urlSettings = new UrlSettings();
        defaultUrlConfig.prod.urlSettings.apiUrl = "https://api.service.example";
        defaultUrlConfig.prod.urlSettings.wsUrl = "wss://ws.service.example";
        defaultUrlConfig.prod.urlSettings.h5Url = "https://h5.service.example";
        defaultUrlConfig.prod.urlSettings.officialWebsite = "http://site.example/";

        defaultUrlConfig.dev = new UrlItem();
        defaultUrlConfig.dev.urlSettings = new UrlSettings();
        defaultUrlConfig.dev.urlSettings.apiUrl = "https://api-dev.service.example";
        defaultUrlConfig.dev.urlSettings.wsUrl = "wss://ws-dev.service.example";
        defaultUrlConfig.dev.urlSettings.h5Url = "http://h5-dev.service.example";
        defaultUrlConfig.dev.urlSettings.officialWebsite = "http://site.example/";

        defaultUrlConfig.prev = new UrlItem();
        defaultUrlConfig.prev.urlSettings = new UrlSettings();
        defaultUrlConfig.prev.urlSettings.apiUrl = "https://api-prev.service.example";
        defaultUrlConfig.prev.urlSettings.wsUrl = "wss://ws-prev.service.example";
        defaultUrlConfig.prev.urlSettings.h5Url = "https://h5-prev.service.example";
        defaultUrlConfig.prev.urlSettings.officialWebsite = "http://site.example/";

        defaultUrlConfig.test = new UrlItem();
        defaultUrlConfig.test.urlSettings = new UrlSettings();
        defaultUrlConfig.test.urlSettings.apiUrl = "http://api-test.service.example";
        defaultUrlConfig.test.urlSettings.wsUrl = "wss://ws-test.service.example";
        defaultUrlConfig.test.urlSettings.h5Url = "http://h5-test.service.example";
        defaultUrlConfig.test.urlSettings.officialWebsite = "http://site.example/";
    }

    /**
     * Null until init() runs; fetchRemoteConfig() returns at once while it is null, so init() has
     * to come first.
     */
    private static FirebaseRemoteConfig remoteConfig;

    public static void init() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The builder is used with no options, so this settings object carries the library's
        // default values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        if (remoteConfig != null) {
            // A failure here is only logged, so applyConfig() below still runs and the app works
            // from stored or default values.
            try {
                remoteConfig.setConfigSettingsAsync(configSettings);
            } catch (Throwable e) {
                Logger.warn(e);
            }
        }

        // Runs even when Remote Config is unavailable, so the active fields are set before
        // anything reads them.
        applyConfig();
    }

    public static void fetchRemoteConfig() {
        if (remoteConfig == null) return;

        // fetchAndActivate() completes asynchronously; the listener runs later, and its Boolean
        // result is true when newly fetched values were activated by this call and false when the
        // active values did not change.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean update = task.getResult();

                            // Both keys hold JSON text; when a key yields an empty string, the
                            // matching stored entry is left as it is.
                            String baseResult = remoteConfig.getString("base");
                            String netConfigResult = remoteConfig.getString("net_config");

                            Logger.debugAll("firebaseRemoteConfig: update=%s baseResult=%s netConfigResult=%s", update, baseResult, netConfigResult);

                            if (!TextUtils.isEmpty(netConfigResult)) {
                                // With fresh values the stored NetConfig is replaced by any parse
                                // whose heartbeatMaxFailure is above zero. Without an update the
                                // same parse is applied only when the stored config has a
                                // non-positive heartbeatInterval, which repairs a bad entry from
                                // already active values. That branch reads a field of the stored
                                // value, so it relies on applyConfig() having stored a non-null
                                // NetConfig first.
                                if (update) {
                                    NetConfig netConfig = new Gson().fromJson(netConfigResult, NetConfig.class);
                                    if (netConfig != null && netConfig.heartbeatMaxFailure > 0) {
                                        AppState.netConfig.set(netConfig);
                                    }
                                } else {
                                    if(AppState.netConfig.get().heartbeatInterval <= 0){
                                        NetConfig netConfig = new Gson().fromJson(netConfigResult, NetConfig.class);
                                        if (netConfig != null && netConfig.heartbeatMaxFailure > 0) {
                                            AppState.netConfig.set(netConfig);
                                        }
                                    }
                                }
                            }

                            // Same pattern for the URL config, but the parsed object is stored
                            // without checks; when nothing changed it is parsed only if the stored
                            // entry has no prod environment.
                            if (!TextUtils.isEmpty(baseResult)) {
                                if (update) {
                                    UrlConfigItem urlConfigItem = new Gson().fromJson(baseResult, UrlConfigItem.class);
                                    AppState.urlConfig.set(urlConfigItem);
                                } else {
                                    if (AppState.urlConfig.get().prod == null) {
                                        UrlConfigItem urlConfigItem = new Gson().fromJson(baseResult, UrlConfigItem.class);
                                        AppState.urlConfig.set(urlConfigItem);
                                    }
                                }
                            }

                            // Only AppState is updated by this callback; activeUrlConfig,
                            // activeNetConfig and the UrlStrings fields keep their values until
                            // applyConfig() or UrlStrings loading reads them again.
                            EventBusHelper.postStickyMessage(new RemoteConfigFetchedEvent(true));
                            CacheUtil.applyUrlSettings();

                        } else {
                            // On failure AppState keeps its previous values and the event carries
                            // false.
                            Logger.debugAll("firebaseRemoteConfig: Config params fail");
                            EventBusHelper.postStickyMessage(new RemoteConfigFetchedEvent(false));
                        }
                    }
                });
    }

    /**
     * Reads the stored configs, writes the defaults back to AppState when an entry is unusable,
     * and publishes the chosen objects in the active fields. For example a stored NetConfig with
     * heartbeatInterval 0 is replaced, so activeNetConfig gets interval 10, timeout 5 and max
     * failure 3.
     */
    public static void applyConfig() {
        UrlConfigItem configItem = AppState.urlConfig.get();
        if (configItem == null) {
            AppState.urlConfig.set(defaultUrlConfig);
            configItem = defaultUrlConfig;
        } else {
            // A config without prod counts as unusable as a whole, even if its other environments
            // are present.
            if (configItem.prod == null) {
                AppState.urlConfig.set(defaultUrlConfig);
                configItem = defaultUrlConfig;
            }
        }
        activeUrlConfig = configItem;

        NetConfig netConfig = AppState.netConfig.get();
        if(netConfig == null){
            AppState.netConfig.set(defaultNetConfig);
            activeNetConfig = defaultNetConfig;
        } else {
            if(netConfig.heartbeatInterval <= 0){
                AppState.netConfig.set(defaultNetConfig);
                activeNetConfig = defaultNetConfig;
            } else {
                activeNetConfig = netConfig;
            }
        }

        // The first call to describe() loads UrlStrings, so its addresses are built from the
        // activeUrlConfig set just above; that assignment must stay before this line. Later calls
        // print the values built at that first load.
        Logger.tag("UrlConfig").debugAll(UrlStrings.describe());

        Logger.tag("NetConfig").debugAll("" + activeNetConfig);
    }

    /**
     * Declared after the methods but set during class loading, in textual order with the blocks
     * above, so it is ready before init() can run.
     */
    public static final NetConfig defaultNetConfig = new NetConfig();
    static {
        defaultNetConfig.heartbeatInterval = 10;
        defaultNetConfig.heartbeatTimeout = 5;
        defaultNetConfig.heartbeatMaxFailure = 3;
        defaultNetConfig.roomReartbeatInterval = 10;
    }

    /**
     * Holds each page address as a static field, computed once in the static block when the class
     * is first touched; later changes to activeUrlConfig do not reach these fields.
     */
    public static class UrlStrings {
        /**
         * Read once at load; true selects the test environment, false selects prod.
         */
        public static boolean debug = BaseApplication.debugEnabled;
        public static String apiUrl;
        public static String h5Url;
        public static String wsUrl;
        public static String officialWebsite;
        public static String officialHost;
        public static String wsChatUrl;

        /**
         * Hosts collected by fillHostWhitelist(); a plain list, so the same host can appear more
         * than once.
         */
        public static List<String> h5Domains;

        //h5 url
        public static String h5JumpRoomUrl;
        public static String serviceUrl;
        public static String privacyUrl;
        public static String europePrivacyUrl;
        public static String helpUrl;
        public static String broadcastUrl;
        public static String giftGetUrl;
        public static String levelUrl;
        public static String userFamilyUrl;
        public static String maimaiStoreUrl;
        public static String maimaiAristocracyUrl;
        public static String inviteRewardUrl;
        public static String exchangeRewardUrl;
        public static String faqUrl;
        public static String hostUrl;
        public static String tarotUrl;
        public static String punishUrl;
        public static String launchUrl;
        public static String certificateUrl;
        public static String hostTaskUrlFormat;
        public static String medalUrl;
        public static String pkLevelUrl;
        public static String ramadanUrl;
        public static String rankGroupRulesUrl;
        public static String rankGroupPrivilegesUrl;
        public static String rankGroupUrl;
        public static String storeListWithIdUrl;
        public static String aristocracyUserUrlFormat;
        public static String familyHomeUrlFormat;
        public static String storeSilverUrlFormat;


        static {

            // Guards against UrlStrings loading before applyConfig() has set a usable config.
            if ( UrlConfig.activeUrlConfig == null || UrlConfig.activeUrlConfig.prod == null|| UrlConfig.activeUrlConfig.prod.urlSettings == null) {
                UrlConfig.activeUrlConfig = UrlConfig.defaultUrlConfig;
            }

            // debug builds use the test environment
            apiUrl = (debug ? UrlConfig.activeUrlConfig.test : UrlConfig.activeUrlConfig.prod).urlSettings.apiUrl;
            h5Url = (debug ? UrlConfig.activeUrlConfig.test : UrlConfig.activeUrlConfig.prod).urlSettings.h5Url;
            wsUrl = (debug ? UrlConfig.activeUrlConfig.test : UrlConfig.activeUrlConfig.prod).urlSettings.wsUrl;
            // Both officialWebsite and officialHost hold the full website URL, not only its host.
            officialWebsite = officialHost = (debug ? UrlConfig.activeUrlConfig.test : UrlConfig.activeUrlConfig.prod).urlSettings.officialWebsite;

            wsChatUrl = wsUrl + "/chat";
            h5JumpRoomUrl = h5Url + "/room/";

            // Created here, before fillHostWhitelist() adds to it.
            h5Domains = new ArrayList<>();

            serviceUrl = h5Url + "/pc_index/maimai/";
            privacyUrl = h5Url + "/help/privacy.html";
            europePrivacyUrl = h5Url + "/help/privacy.html";
            helpUrl = h5Url + "/help/content/detail/2665.html";
            broadcastUrl = h5Url + "/help/content/detail/2745.html";
            giftGetUrl = h5Url + "/wap/act/carnival/index.html";
            levelUrl = h5Url + "/level";
            userFamilyUrl = h5Url + "/family/home";
            maimaiStoreUrl = h5Url + "/store/list";
            maimaiAristocracyUrl = h5Url + "/aristocracy";
            inviteRewardUrl = h5Url + "/invite/home";
            exchangeRewardUrl = h5Url + "/invite/exchange?id=1";
            faqUrl = h5Url + "/faq";
            hostUrl = h5Url + "/host";
            tarotUrl = h5Url + "/tarot";
            punishUrl = h5Url + "/punish";
            launchUrl = h5Url + "/launch";
            certificateUrl = h5Url + "/certificate";
            hostTaskUrlFormat = h5Url + "/hostTask/%s";
            medalUrl = h5Url + "/medal";
            pkLevelUrl = h5Url + "/pkLevel";
            ramadanUrl = h5Url + "/ramadan?type=1";
            rankGroupRulesUrl = h5Url + "/rankGroup/rules";
            rankGroupPrivilegesUrl = h5Url + "/rankGroup/privileges";
            rankGroupUrl = h5Url + "/rankGroup";
            storeListWithIdUrl = h5Url + "/store/list?id=1";
            aristocracyUserUrlFormat = h5Url + "/aristocracy?uid=%s";
            familyHomeUrlFormat = h5Url + "/family/home?id=%s";
            storeSilverUrlFormat = h5Url + "/store/silver?id=%s";

            // Must run after h5Url, apiUrl and officialWebsite are set, since it parses their
            // hosts.
            fillHostWhitelist();

            // service and privacy pages are finally taken from the official website
            serviceUrl = officialWebsite + "service.html";
            privacyUrl = officialWebsite + "privicy.html";
            europePrivacyUrl = officialWebsite + "prvicy_european.html";
        }

        /** The same pages under the names the mine and profile screens use. */
        public static String MEDAL_URL = medalUrl;
        /**
         * Static fields are initialised in textual order, so these copies, like MEDAL_URL above,
         * get the static block's values only because they are declared after it; moved above it
         * they would stay null.
         */
        public static String MAIMAI_STORE_URL = maimaiStoreUrl;
        public static String USER_FAMILY_URL = userFamilyUrl;
        public static String INVITE_REWARD_URL = inviteRewardUrl;
        public static String EXCHANGE_REWARD_URL = exchangeRewardUrl;
        public static String HOST_URL = hostUrl;
        public static String CERTIFICATE_URL = certificateUrl;
        public static String PUNISH_URL = punishUrl;

        /**
         * Collects the hosts of h5Url, apiUrl and officialWebsite, two fixed domains and the prod
         * entry's cookies list into h5Domains. With the defaults in a release build this gives
         * h5.service.example, api.service.example, site.example, site.example and service.example.
         */
        private static void fillHostWhitelist() {
            String h5_host = Uri.parse(h5Url).getHost();
            String api_host = Uri.parse(apiUrl).getHost();
            String official_host = Uri.parse(officialWebsite).getHost();

            h5Domains.add(h5_host);
            h5Domains.add(api_host);
            h5Domains.add(official_host);
            h5Domains.add("site.example");
            h5Domains.add("service.example");

            // The cookies list is taken from prod even in debug builds, where the other hosts come
            // from test.
            if (UrlConfig.activeUrlConfig.prod != null && UrlConfig.activeUrlConfig.prod.cookies != null) {
                h5Domains.addAll(UrlConfig.activeUrlConfig.prod.cookies);
            }
        }

        /**
         * Builds a log line from the current values of part of the fields; calling it is enough to
         * load the class and run its static block.
         */
        public static String describe() {
            return "URL{"
                    + "debug=" + debug
                    + ", apiUrl='" + apiUrl + '\''
                    + ", h5Url='" + h5Url + '\''
                    + ", wsUrl='" + wsUrl + '\''
                    + ", officialWebsite='" + officialWebsite + '\''
                    + ", offical_host='" + officialHost + '\''
                    + ", ws_chat='" + wsChatUrl + '\''
                    + ", h5_jump_room_url='" + h5JumpRoomUrl + '\''

                    + ", h5_domain='" + h5Domains + '\''

                    + ", service_url='" + serviceUrl + '\''
                    + ", privacy_url='" + privacyUrl + '\''
                    + ", help_url='" + helpUrl + '\''
                    + ", broadcast_url='" + broadcastUrl + '\''
                    + ", gift_get_url='" + giftGetUrl + '\''
                    + ", level_url='" + levelUrl + '\''
                    + ", user_family_url='" + userFamilyUrl + '\''
                    + ", maimai_store='" + maimaiStoreUrl + '\''
                    + ", maimai_aristocracy='" + maimaiAristocracyUrl + '\''
                    + ", invite_reward_url='" + inviteRewardUrl + '\''
                    + ", exchange_reward_url='" + exchangeRewardUrl + '\''
                    + ", faq='" + faqUrl + '\''
                    + '}';
        }
    }

    /**
     * UrlStrings under the names the room screens use; read from UrlStrings when first used.
     */
    public static class URL {
        /** Format taking the host's uid. */
        public static String hostTaskDialog = UrlStrings.hostTaskUrlFormat;
        /** Format taking the user's uid. */
        public static String userAristocracy = UrlStrings.aristocracyUserUrlFormat;
        /** Followed by "/" and the user's uid. */
        public static String userMedal = UrlStrings.medalUrl;
        /** Format taking the family id. */
        public static String userFamily = UrlStrings.familyHomeUrlFormat;
    }
}

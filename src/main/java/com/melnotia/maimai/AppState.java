/*
 * Process-wide app state. Stored properties (string, int, long, boolean and Gson-typed object),
 * each with a key and a default, sit beside plain static fields that hold session and room state
 * only for the life of the process. Helpers build cache directory paths from the app context.
 * Other classes such as AppLauncher read and write these fields directly, with no locking.
 */
package com.melnotia.maimai;

import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.model.CommonConfig;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.IconConfig;
import com.melnotia.maimai.net.model.NewUserRewordItem;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.TaskNum;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;
import com.melnotia.maimai.net.model.room.ActivityConfig;
import com.melnotia.maimai.net.model.room.GoldenPackage;
import com.melnotia.maimai.property.BooleanProperty;
import com.melnotia.maimai.property.IntProperty;
import com.melnotia.maimai.property.LongProperty;
import com.melnotia.maimai.property.ObjectProperty;
import com.melnotia.maimai.property.StringProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppState {

    /* 同步到local */
    public static final StringProperty deviceId = new StringProperty("_device_id", "");

    /**
     * The TypeToken keeps the full generic type for deserialization. The given instance is the
     * default when nothing is stored under the key.
     */
    public static final ObjectProperty<UserInfo> userInfo = new ObjectProperty<>("_userInfo", new TypeToken<UserInfo>() {
    }.getType(), new UserInfo());

    public static final ObjectProperty<GetRelaInfoRsp> friendInfo = new ObjectProperty<>("_friendInfo", new TypeToken<GetRelaInfoRsp>() {
    }.getType(), new GetRelaInfoRsp());

    public static final ObjectProperty<CommonConfig> commonConfig = new ObjectProperty<>("_commonConfig", new TypeToken<CommonConfig>() {
    }.getType(), new CommonConfig());

    /**
     * A TypeToken is needed here because List<RoomTypeInfo> loses its element type to erasure. The
     * default is an empty list.
     */
    public static final ObjectProperty<List<RoomTypeInfo>> roomTypeList =
            new ObjectProperty<>("_roomTypeList", new TypeToken<List<RoomTypeInfo>>() {
            }.getType(), new ArrayList<>());

    public static final ObjectProperty<UrlConfigItem> urlConfig = new ObjectProperty<>("_urlConfig", new TypeToken<UrlConfigItem>() {
    }.getType(), new UrlConfigItem());

    public static final ObjectProperty<NetConfig> netConfig = new ObjectProperty<>("_netConfig", new TypeToken<NetConfig>() {
    }.getType(), new NetConfig());

    public static final ObjectProperty<AppConfig> appConfig = new ObjectProperty<>("_appConfig", new TypeToken<AppConfig>() {
    }.getType(), new AppConfig());

    public static final ObjectProperty<IconConfig> iconConfig = new ObjectProperty<>("_IconConfig", new TypeToken<IconConfig>() {
    }.getType(), new IconConfig());

    /**
     * Defaults to null, not an empty string.
     */
    public static final StringProperty channel = new StringProperty("_channel", null);


    /**
     * The default is null, so this can hold an unset state besides true and false.
     */
    public final static BooleanProperty fromFacebook = new BooleanProperty("_from_fb", null);

    /**
     * Defaults are 50 for the mix voice and 10 for the original voice.
     */
    public static final IntProperty mixVoice = new IntProperty("_mixVoice", 50);
    public static final IntProperty originVoice = new IntProperty("_originVoice", 10);
    public static final IntProperty searchMusicState = new IntProperty("_searMusicState", 0);

    //debug mode
    public static final BooleanProperty debugMode = new BooleanProperty("in_debug_mode", true);


    // 应用相关配置
    public static final IntProperty scoreLauncherTime = new IntProperty("scoreLauncherTime", 0);
    public static final BooleanProperty scoreNoMore = new BooleanProperty("scoreNomore", false);
    public static final IntProperty scoreDay = new IntProperty("scoreDay", 0);


    // 麦克风是否关闭
    public static final BooleanProperty micClosed = new BooleanProperty("_micClose", false);

    //注意: 关闭是true 不是false
    public static final BooleanProperty closeGiftAllRoom = new BooleanProperty("_isCloseGiftAllRoom", false);

    // 是否显示房主切换提示
    public static final BooleanProperty showHostSwitchTip = new BooleanProperty("_showHostSwitchTip", true);

    //sync servertime
    public static final LongProperty userTime = new LongProperty("_userTime", 0L);
    /**
     * Both server time values start at 0 until they are synced.
     */
    public static final LongProperty officialTime = new LongProperty("_officialTime", 0L);

    /**
     * Starts at -1, which no real room id takes.
     */
    public static long jumpRoomId = -1;

    public static boolean isNewUser = false;


    /**
     * If getExternalCacheDir() returns null, the File gets a null parent and the path becomes the
     * relative "ok_http_cache". The voice helpers below handle that case differently.
     */
    public static File getHttpCacheDir() {
        return new File(Utils.getApp().getExternalCacheDir(), "ok_http_cache");
    }


    public static int jumpPage = 0;


    /**
     * Always on internal cache storage, as "<cacheDir>/webview".
     */
    public static String getWebViewCacheDir() {
        return AppContext.getInstance().getCacheDir().getPath() + File.separator + "webview";
    }

    public static boolean autoPlay = true;

    public static long currentRoomId = 0;
    public static boolean hasQuitRoom = false;
    public static long joiningRoomId = 0;
    public static String joinedChannel = "";
    public static boolean micEnabled = true;

    public static int volumeLevel = 0;
    public static int volumeStep = 0;
    public static boolean welcomeMessageShown = false;
    public static boolean loginConflict = false;
    public static long lastActiveTime = 0;
    public static long matchRoomId = 0;
    public static boolean floatSwitchOn = true;
    public static long banEndTime = 0;

    public static RoomInfo roomInfo = new RoomInfo();
    public static boolean mixPlayOpened = false;
    public static boolean inRoomPage = false;
    public static long roomJoinTime = 0;


    /**
     * An in-memory copy of appConfig. AppLauncher loads it from the stored value at startup and
     * replaces it when the server returns a new config after login.
     */
    public static AppConfig appConfigCache = new AppConfig();
    public static String roomEntryLocation = "";
    public static String profileLocation = "";
    public static String chatLocation = "";

    public static boolean guideShown = true;
    public static int unreadMsgCount = 0;

    /**
     * Null when no room is recorded. AppLauncher's wallet returnToRoom checks this before entering
     * a room.
     */
    public static HomeRoomListItemInfo currentRoom = null;
    public static HomeRoomListItemInfo pendingRoom = null;
    /**
     * Set to 12 by the wallet returnToRoom callback just before it enters a room.
     */
    public static int pendingRoomAction = 0;
    public static String banText;
    public static String pendingWebUrl;
    public static boolean firstLoginPending;


    public static final BooleanProperty firstOpenTotalRecharge = new BooleanProperty("firstOpenTotalRecharge", true);

    public static final BooleanProperty firstAnimTotalRecharge = new BooleanProperty("firstAnimTotalRecharge", true);

    public static final BooleanProperty sendNotTips = new BooleanProperty("sendNotTips", false);
    public static final BooleanProperty buyNotTips = new BooleanProperty("buyNotTips", false);

    public static final BooleanProperty danmaOpen = new BooleanProperty("danmaOpen", false);

    public static final StringProperty giftPrefix = new StringProperty("__giftPrefix__", "");

    public static boolean taskNumStale = true;

    /**
     * Stored per-room strings keyed by a Long id. Defaults to an empty map.
     */
    public static final ObjectProperty<HashMap<Long, String>> roomBgs =
            new ObjectProperty<>("roombgs", new TypeToken<HashMap<Long, String>>() {
            }.getType(), new HashMap<>());

    public static final ObjectProperty<GiftConfig> giftConfig = new ObjectProperty<>("GiftConfig", new TypeToken<GiftConfig>() {
    }.getType(), new GiftConfig());

    public static final BooleanProperty skipFlagA = new BooleanProperty("__isSkip__", false);
    public static final BooleanProperty skipFlagB = new BooleanProperty("__isSkip__", false);

    public static final BooleanProperty youtobeAgree = new BooleanProperty("__isyoutobeAgree__", false);

    public static TaskNum taskNum;

    public static GoldenPackage goldenPackage;

    public static RoomOnlineUpdateNotify roomOnlineUpdate;


    /**
     * Unlike the other object properties, the default is null, so callers may see no reward item.
     */
    public static final ObjectProperty<NewUserRewordItem> newUserRewardItem = new ObjectProperty<>("newUserRewordItem", new TypeToken<NewUserRewordItem>() {
    }.getType(), null);


    public static NamedId roomPassword;


    public static ActivityConfig activityConfig;

    /**
     * Uses external cache storage when available and falls back to internal cache, then adds
     * "voice". getH5VoiceCacheDir below does the same with "h5voice".
     */
    public static String getVoiceCacheDir() {
        return ((AppContext.getInstance().getExternalCacheDir() != null) ? AppContext.getInstance().getExternalCacheDir() : AppContext.getInstance().getCacheDir()).getPath() + File.separator + "voice";
    }

    public static String getH5VoiceCacheDir() {
        return ((AppContext.getInstance().getExternalCacheDir() != null) ? AppContext.getInstance().getExternalCacheDir() : AppContext.getInstance().getCacheDir()).getPath() + File.separator + "h5voice";
    }

    public static boolean testVoiceEnabled = false;

    /**
     * Computed once when this class loads, so AppContext must be ready first. java.io.File
     * resolves the child "/.kito" against the parent, giving "<cacheDir>/.kito".
     * AppConstants.getImgPath builds on this path.
     */
    public static final String kitoCacheDir = new File(AppContext.getInstance().getCacheDir(), "/.kito").getAbsolutePath();
}

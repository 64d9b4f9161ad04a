/*
 * Holds the string event names for the analytics calls; changing a value changes the name under
 * which that event is recorded. When passed to AnalyticsTracker.logEvent, Firebase accepts names
 * of at most 40 characters made of letters, digits and underscores and starting with a letter, and
 * the values here keep to that pattern.
 */
package com.melnotia.maimai.analytics;

public class EventNames {
    /**
     * Login outcome names follow a Provider + "Login" + "_Cancel" or "_Fail" pattern, and the
     * "LoginSuccess_KitoLoginFail" names record a provider success followed by a failure on the
     * app's own login.
     */
    public static final String SNAPCHAT_LOGIN_CANCEL = "SnapchatLogin_Cancel";
    public static final String SHARE_ROOM_CLICK = "share_room_click";
    public static final String SHARE_ROOM_CLICK_SUCCESS = "share_room_click_success";

    /**
     * FirstTimeTracker.trackFirstEvent builds its first-time name as "First" + the event name, so
     * passing SHOW_LOGIN_PAGE would produce "FirstShow_Loginpage", the same string as this
     * constant.
     */
    public static final String FIRST_SHOW_LOGIN_PAGE = "FirstShow_Loginpage";
    public static final String USER_FIRST_SHOW_PROFILE_PAGE = "UserFirstShow_Profilepage";
    /**
     * These "UserFirst" names do not follow the "First" + event name pattern of trackFirstEvent,
     * so they must be logged directly rather than derived.
     */
    public static final String USER_FIRST_LOGIN = "UserFirstLogin";
    public static final String USER_FIRST_LOGIN_PHONE = "UserFirstLoginPhone";
    public static final String USER_FIRST_LOGIN_GOOGLE = "UserFirstLoginGoogle";
    public static final String USER_FIRST_LOGIN_FB = "UserFirstLoginFB";
    public static final String USER_FIRST_LOGIN_SNAPCHAT = "UserFirstLoginSnapChat";
    public static final String USER_FIRST_LOGIN_FINISH = "UserFirstLoginFinish";

    public static final String CLICK_FIRST_PAGE_ENTRY_GUIDE = "Click_Firstpage_EntryGuide";

    public static final String CLICK_VOICE_ENTRY_GUIDE = "Click_Voice_EntryGuide";
    public static final String CLICK_WELCOME = "Click_Welcome";
    public static final String CLICK_ROOM_BROADCAST = "Click_Room_Broadcast";

    public static final String CLICK_FIRST_PAGE_BROADCAST = "Click_Firstpage_Broadcast";
    public static final String CLICK_FIRST_PAGE_LEADERBOARD = "Click_Firstpage_Leaderboard";
    /**
     * At 32 characters this is among the longest values here; with a "First" prefix added it would
     * reach 37, still under Firebase's 40-character limit.
     */
    public static final String CLICK_FIRST_PAGE_RECOMMENDED_USERS = "Click_Firstpage_RecommendedUsers";

    public static final String CLICK_STARTUP_PAGE = "Click_StartupPage";
    public static final String CLICK_1V1_CHAT = "Click_1V1Chat";
    public static final String CLICK_1V1_CHAT_CALL = "Click_1V1Chat_Call";
    public static final String CLICK_ROOM_AD = "Click_Room_ad";

    public static final String CLICK_RECHARGE_GIFT_PACKAGE = "Click_Recharge_GiftPackage";
    public static final String CLICK_ROOM_COUNTDOWN = "Click_Room_Countdown";
    public static final String CLICK_MESSAGE_BANNER = "Click_Message_Banner";
    public static final String CLICK_SYSTEM_MESSAGE = "Click_SystemMessage";
    public static final String SHOW_LOGIN_PAGE = "Show_Loginpage";
    public static final String CLICK_EVENT_POPUP = "Click_EventPopup";
    public static final String HOME_PAGE = "HomePage";

    public static final String SHOW_HOST_TASK = "Show_Host_task";
    public static final String SHOW_VOICE_RECORDING_PAGE = "Show_Voice_Recordingpage";
    public static final String SHOW_KITO_LOTTERY = "Show_KitoLottery";
    public static final String SHOW_GOLD_LOTTERY = "Show_GoldLottery";
    public static final String CLICK_ROOM_MESSAGE_BANNER = "Click_Room_Message_Banner";
    public static final String CLICK_ROOM_MESSAGE = "Click_Room_Message";
    public static final String SHOW_LUCKY_WHEEL = "Show_Luckywheel";
    public static final String SHOW_PK_SQUARE = "Show_PKSquare";

    public static final String CLICK_ROOM_TOP_BROADCAST = "Click_Room_TopBroadcast";
    public static final String CLICK_ROOM_FOLLOW_BUTTON = "Click_Room_FollowButton";
    public static final String CLICK_LUCKY_GOLD_SEND = "Click_LuckyGold_Send";
    public static final String CLICK_LUCKY_GOLD_FLOAT = "Click_LuckyGold_Float";
    public static final String CLICK_ROOM_TASK = "Click_Room_Task";
    public static final String CLICK_ROOM_STORE = "Click_Room_Store";

    //event name
    public static final String FIRST_CLICK_FACEBOOK = "FirstClick_Facebook";
    public static final String SNAPCHAT_LOGIN_SUCCESS_KITO_LOGIN_FAIL = "SnapchatLoginSuccess_KitoLoginFail";
    public static final String CLICK_FACEBOOK = "Click_Facebook";
    public static final String SHOW_TASK = "Show_Task";
    public static final String FIRST_CLICK_GOOGLE = "FirstClick_Google";
    public static final String SHOW_FIRST_PAGE = "Show_Firstpage";
    public static final String CLICK_GOOGLE = "Click_Google";
    public static final String SHOW_TAROT = "Show_Tarot";
    public static final String FIRST_CLICK_MOBILE = "FirstClick_Mobile";
    public static final String SHOW_INVITATION = "Show_Invitation";
    public static final String CLICK_MOBILE = "Click_Mobile";
    public static final String SHOW_FAMILY = "Show_Family";
    public static final String FIRST_CLICK_SNAPCHAT = "FirstClick_Snapchat";
    public static final String SHOW_COUPLE = "Show_Couple";
    public static final String CLICK_SNAPCHAT = "Click_Snapchat";
    public static final String SHOW_ARISTOCARY = "Show_Aristocary";
    /**
     * FIRST_LOGIN equals "First" + LOGIN, so trackFirstEvent(LOGIN) would log this value on the
     * first call for a given uid.
     */
    public static final String FIRST_LOGIN = "FirstLogin";
    public static final String SHOW_LEVEL = "Show_Level";

    /**
     * The provider + "FirstLogin" names below differ from the "First" + "MobileLogin"-style
     * strings trackFirstEvent would derive, so they are separate events.
     */
    public static final String MOBILE_FIRST_LOGIN = "MobileFirstLogin";
    public static final String SHOW_RECHARGE = "Show_Recharge";
    public static final String GOOGLE_FIRST_LOGIN = "GoogleFirstLogin";
    public static final String SHOW_EXCHANGE = "Show_Exchange";
    public static final String FACEBOOK_FIRST_LOGIN = "FacebookFirstLogin";
    public static final String SHOW_PARTY = "Show_Party";
    public static final String SNAPCHAT_FIRST_LOGIN = "SnapchatFirstLogin";
    public static final String SHOW_STORE = "Show_Store";
    public static final String LOGIN = "Login";
    public static final String CLICK_PK = "Click_Pk";
    public static final String MOBILE_LOGIN = "MobileLogin";
    public static final String GOOGLE_LOGIN_SUCCESS_KITO_LOGIN_FAIL = "GoogleLoginSuccess_KitoLoginFail";
    public static final String GOOGLE_LOGIN = "GoogleLogin";
    public static final String SNAPCHAT_LOGIN_FAIL = "SnapchatLogin_Fail";
    public static final String FACEBOOK_LOGIN = "FacebookLogin";
    public static final String SHOW_1V1_CHAT = "Show_1v1Chat";
    public static final String SNAPCHAT_LOGIN = "SnapchatLogin";
    public static final String SHOW_HOST_CENTER = "Show_HostCenter";
    /**
     * This equals "First" + "Show_Profilepage", which no constant here defines on its own.
     */
    public static final String FIRST_SHOW_PROFILE_PAGE = "FirstShow_Profilepage";
    public static final String CLICK_DREAMVOICE = "Click_Dreamvoice";
    public static final String FACEBOOK_LOGIN_FAIL = "FacebookLogin_Fail";

    public static final String CLICK_LUCKY_WHEEL = "Click_Luckywheel";
    public static final String FACEBOOK_LOGIN_CANCEL = "FacebookLogin_Cancel";
    public static final String CLICK_TAROT = "Click_Tarot";
    public static final String FACEBOOK_LOGIN_SUCCESS_KITO_LOGIN_FAIL = "FacebookLoginSuccess_KitoLoginFail";
    /**
     * The trailing digit is part of the event name itself.
     */
    public static final String ENTER_ROOM_START1 = "EnterRoom_Start1";
    public static final String GOOGLE_LOGIN_FAIL = "GoogleLogin_Fail";
    public static final String GOOGLE_LOGIN_CANCEL = "GoogleLogin_Cancel";


}

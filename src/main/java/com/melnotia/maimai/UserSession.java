package com.melnotia.maimai;

import com.melnotia.maimai.net.model.jce.ERegOrigin;
import com.melnotia.maimai.preference.PreferenceRegistry;

/**
 * The signed-in user's session; the values are the stored UserInfoPrefBean's.
 */
public final class UserSession {
    private static final String LOGIN_PREF_KEY = "MaiMaiLogin";
    public static ERegOrigin regOrigin = ERegOrigin.ERO_HUYA;

    private UserSession() {
    }

    /**
     * Each accessor reads or writes the single UserInfoPrefBean held by PreferenceRegistry.
     */
    public static long getUid2() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getUid();
    }

    public static void setUid2(long uid) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setUid(uid);
    }

    /**
     * Login state depends only on the last uid being positive, not on getUid2(). After
     * clearUserInfo() it is -1, so this is false.
     */
    public static boolean isLoggedIn() {
        return getLastUid2() > 0;
    }

    /**
     * A stored id of 0 or below falls back to the uid and is written back. With uid 0, this stores
     * and returns 0.
     */
    public static long getOwnRoomId() {
        long id = PreferenceRegistry.get(UserInfoPrefBean.class).getMyOwnRoomId();
        if (id <= 0) {
            id = getUid2();
            setOwnRoomId(id);
        }
        return id;
    }

    public static void setOwnRoomId(long roomId) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setMyOwnRoomId(roomId);
    }

    public static void setLastPhoneNum2(String phoneNum) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setLastPhoneNum(phoneNum);
    }

    public static void setCountryCode2(int countryCode) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setCountryCode(countryCode);
    }

    public static void setLastUid2(long uid) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setLastUid(uid);
    }

    public static String getLastPhoneNum2() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getLastPhoneNum();
    }

    public static int getCountryCode2() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getCountryCode();
    }

    public static long getLastUid2() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getLastUid();
    }

    public static String getToken2() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getToken();
    }

    public static void setToken2(String token) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setToken(token);
    }

    public static int getTokenType2() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getTokenType();
    }

    /**
     * Unlike the setters, this passes a whole bean to PreferenceRegistry.save.
     */
    public static void saveUserInfo(UserInfoPrefBean userInfo) {
        PreferenceRegistry.save(userInfo);
    }

    public static void setLoginCookie2(String loginCookie) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setLoginCookie(loginCookie);
    }

    public static String getLoginCookie2() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getLoginCookie();
    }

    public static void setLoginCookieTime2(int loginCookieTime) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setLoginCookieTime(loginCookieTime);
    }

    public static int getLoginCookieTime2() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getLoginCookieTime();
    }

    /**
     * Setting the last uid to -1 is what makes isLoggedIn() return false.
     */
    public static void clearUserInfo() {
        setUid2(0);
        setToken2("");
        setLoginCookie2("");
        setLoginCookieTime2(0);
        setOwnRoomId(0);
        setLastUid2(-1);
    }

    public static long getUid() {
        return getUid2();
    }

    public static long getCurrentUid() {
        return getUid2();
    }

    public static void setUid(long uid) {
        setUid2(uid);
    }

    public static void setToken(String token) {
        setToken2(token);
    }

    public static int getTokenType() {
        return getTokenType2();
    }

    public static void setLastPhoneNum(String phoneNum) {
        setLastPhoneNum2(phoneNum);
    }

    public static void setCountryCode(int countryCode) {
        setCountryCode2(countryCode);
    }
}

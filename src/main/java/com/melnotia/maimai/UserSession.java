/*
 * Keeps the signed-in user's session: each getter and setter reads or writes one field of the
 * UserInfoPrefBean that PreferenceRegistry.get returns, and saveUserInfo hands a whole bean to
 * PreferenceRegistry.save. getOwnRoomId falls back to the uid when no room id is stored and saves
 * that fallback. clearUserInfo resets the session fields, and isLoggedIn goes by the last uid.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.net.model.jce.ERegOrigin;
import com.melnotia.maimai.preference.PreferenceRegistry;

/**
 * The signed-in user's session; the values are the stored UserInfoPrefBean's.
 */
public final class UserSession {
    private static final String LOGIN_PREF_KEY = "MaiMaiLogin";
    /**
     * Registration origin, a public static field that any caller may reassign; it starts at
     * ERegOrigin.ERO_HUYA.
     */
    public static ERegOrigin regOrigin = ERegOrigin.ERO_HUYA;

    private UserSession() {
    }

    public static long getUid() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getUid();
    }

    public static void setUid(long uid) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setUid(uid);
    }

    /**
     * Login state depends only on the last uid being positive, not on getUid(). After
     * clearUserInfo() it is -1, so this is false.
     */
    public static boolean isLoggedIn() {
        return getLastUid() > 0;
    }

    public static long getOwnRoomId() {
        long id = PreferenceRegistry.get(UserInfoPrefBean.class).getMyOwnRoomId();
        // A stored room id of 0 or less means none is set, as after clearUserInfo, which writes 0.
        // For example, uid 1234 with no stored room id returns 1234 and stores it as the own room
        // id.
        if (id <= 0) {
            id = getUid();
            setOwnRoomId(id);
        }
        return id;
    }

    public static void setOwnRoomId(long roomId) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setMyOwnRoomId(roomId);
    }

    public static void setLastPhoneNum(String phoneNum) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setLastPhoneNum(phoneNum);
    }

    public static void setCountryCode(int countryCode) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setCountryCode(countryCode);
    }

    public static void setLastUid(long uid) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setLastUid(uid);
    }

    public static String getLastPhoneNum() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getLastPhoneNum();
    }

    public static int getCountryCode() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getCountryCode();
    }

    public static long getLastUid() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getLastUid();
    }

    public static String getToken() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getToken();
    }

    public static void setToken(String token) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setToken(token);
    }

    public static int getTokenType() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getTokenType();
    }

    /**
     * Hands the given bean as a whole to PreferenceRegistry.save, while the single-field setters
     * change the bean that PreferenceRegistry.get returns.
     */
    public static void saveUserInfo(UserInfoPrefBean userInfo) {
        PreferenceRegistry.save(userInfo);
    }

    public static void setLoginCookie(String loginCookie) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setLoginCookie(loginCookie);
    }

    public static String getLoginCookie() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getLoginCookie();
    }

    public static void setLoginCookieTime(int loginCookieTime) {
        PreferenceRegistry.get(UserInfoPrefBean.class).setLoginCookieTime(loginCookieTime);
    }

    public static int getLoginCookieTime() {
        return PreferenceRegistry.get(UserInfoPrefBean.class).getLoginCookieTime();
    }

    /**
     * The last phone number, the country code and the token type are not reset here. Only the
     * fields below change.
     */
    public static void clearUserInfo() {
        setUid(0);
        setToken("");
        setLoginCookie("");
        setLoginCookieTime(0);
        setOwnRoomId(0);
        setLastUid(-1);
    }
}

package com.melnotia.maimai;

/**
 * The signed-in user's session under the names most screens use; the values are UserSession2's
 * (the stored UserInfoPrefBean).
 */
public final class UserSession {

    private UserSession() {
    }

    public static long getUid() {
        return UserSession2.getUid2();
    }

    public static long getUid2() {
        return UserSession2.getUid2();
    }

    public static long getCurrentUid() {
        return UserSession2.getUid2();
    }

    public static void setUid(long uid) {
        UserSession2.setUid2(uid);
    }

    public static void setToken(String token) {
        UserSession2.setToken2(token);
    }

    public static int getTokenType() {
        return UserSession2.getTokenType2();
    }

    public static void setLastPhoneNum(String phoneNum) {
        UserSession2.setLastPhoneNum2(phoneNum);
    }

    public static void setCountryCode(int countryCode) {
        UserSession2.setCountryCode2(countryCode);
    }

    public static boolean isLoggedIn() {
        return UserSession2.isLoggedIn();
    }

    public static void clearUserInfo() {
        UserSession2.clearUserInfo();
    }
}

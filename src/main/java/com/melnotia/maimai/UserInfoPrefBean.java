/*
 * Holds the login fields as a plain bean with one getter and one setter per field. UserSession
 * reads and writes them through the object PreferenceRegistry returns, and saves a whole bean
 * through PreferenceRegistry.save. The starting values here are zero or empty strings, which
 * UserSession's isLoggedIn reads as signed out.
 */
package com.melnotia.maimai;

/**
 * The signed-in user's login data. Its fields are only the defaults: UserInfoPrefBeanPreference,
 * which PreferenceRegistry hands out, keeps every property in storage.
 */
public class UserInfoPrefBean {

    private int countryCode = 0;
    private int tokenType = 0;
    /**
     * lastPhoneNum and countryCode are not reset by UserSession.clearUserInfo, so they survive a
     * sign-out.
     */
    private String lastPhoneNum = "";
    private String userName = "";
    /**
     * token and loginCookie start as empty strings, not null, and clearUserInfo sets them back to
     * empty.
     */
    private String token = "";
    /**
     * lastUid decides UserSession.isLoggedIn: only a positive value counts as signed in, and
     * clearUserInfo sets it to -1 rather than 0.
     */
    private long lastUid = 0;
    /**
     * A value of 0 or below makes UserSession.getOwnRoomId fall back to uid and store that value
     * here.
     */
    private long myOwnRoomId = 0;
    /**
     * clearUserInfo resets loginCookieTime to 0 along with the cookie itself.
     */
    private int loginCookieTime = 0;
    /**
     * uid goes to 0 on sign-out while lastUid goes to -1, so the two can differ.
     */
    private long uid = 0;
    private String loginCookie = "";
    private String phoneNum = "";

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    public String getLastPhoneNum() {
        return lastPhoneNum;
    }

    public void setLastPhoneNum(String lastPhoneNum) {
        this.lastPhoneNum = lastPhoneNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLastUid() {
        return lastUid;
    }

    public void setLastUid(long lastUid) {
        this.lastUid = lastUid;
    }

    public long getMyOwnRoomId() {
        return myOwnRoomId;
    }

    public void setMyOwnRoomId(long myOwnRoomId) {
        this.myOwnRoomId = myOwnRoomId;
    }

    public int getLoginCookieTime() {
        return loginCookieTime;
    }

    public void setLoginCookieTime(int loginCookieTime) {
        this.loginCookieTime = loginCookieTime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}

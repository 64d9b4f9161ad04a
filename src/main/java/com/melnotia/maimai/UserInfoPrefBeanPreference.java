/*
 * Makes the user-info bean persistent. A single instance overrides each getter and setter of
 * UserInfoPrefBean so every property is read from and written to ConfigStorage under the
 * "userinfo" group, keyed by the property name. Loading the class registers that instance with
 * PreferenceRegistry for UserInfoPrefBean. saveClass writes all of a plain bean's values to
 * storage in one call.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.preference.PreferenceRegistry;
import com.melnotia.maimai.preference.PreferenceSaver;

public final class UserInfoPrefBeanPreference extends UserInfoPrefBean implements PreferenceSaver {

    /**
     * Single instance, created lazily by get().
     */
    private static UserInfoPrefBeanPreference sPreference;

    private UserInfoPrefBeanPreference() {
        super();
    }

    static {
        // Runs once, when the class is initialized, and creates the instance through get() before
        // registering it.
        PreferenceRegistry.register(UserInfoPrefBean.class, get());
    }

    /**
     * The second null check inside the class lock stops two callers that both saw null from each
     * creating an instance.
     */
    public static UserInfoPrefBeanPreference get() {
        if (sPreference == null) {
            synchronized (UserInfoPrefBeanPreference.class) {
                if (sPreference == null) {
                    sPreference = new UserInfoPrefBeanPreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public <T> void saveClass(T bean) {
        // Anything that is not a UserInfoPrefBean, including null, is ignored without writing.
        if (!(bean instanceof UserInfoPrefBean)) {
            return;
        }
        // Each of the eleven properties is copied through this class's setters, so every value
        // goes to ConfigStorage; a null string in the source is passed through unchanged.
        UserInfoPrefBean otherBean = (UserInfoPrefBean) bean;
        setCountryCode(otherBean.getCountryCode());
        setTokenType(otherBean.getTokenType());
        setLastPhoneNum(otherBean.getLastPhoneNum());
        setUserName(otherBean.getUserName());
        setToken(otherBean.getToken());
        setLastUid(otherBean.getLastUid());
        setMyOwnRoomId(otherBean.getMyOwnRoomId());
        setLoginCookieTime(otherBean.getLoginCookieTime());
        setUid(otherBean.getUid());
        setLoginCookie(otherBean.getLoginCookie());
        setPhoneNum(otherBean.getPhoneNum());
    }

    /**
     * Setters write only to ConfigStorage and never call super. The superclass field therefore
     * keeps its initial value, which the getters pass as the default.
     */
    @Override
    public void setLoginCookieTime(int loginCookieTime) {
    	ConfigStorage.put("userinfo", "loginCookieTime", Integer.valueOf(loginCookieTime));
    }

    @Override
    public int getLoginCookieTime() {
        // The superclass value is boxed and passed as the default. The result is cast to Integer
        // and unboxed, so the value stored under this key has to be an Integer.
        return (Integer) ConfigStorage.get("userinfo", "loginCookieTime", Integer.valueOf(super.getLoginCookieTime()));
    }

    @Override
    public void setUid(long uid) {
    	ConfigStorage.put("userinfo", "uid", Long.valueOf(uid));
    }

    @Override
    public long getUid() {
        // The same pattern is used for long properties: the stored value under "uid" is cast to
        // Long and unboxed.
        return (Long) ConfigStorage.get("userinfo", "uid", Long.valueOf(super.getUid()));
    }

    @Override
    public void setLoginCookie(String loginCookie) {
    	ConfigStorage.put("userinfo", "loginCookie", loginCookie);
    }

    @Override
    public String getLoginCookie() {
        // String getters only cast and do not unbox, so a null stored or default value is returned
        // as null.
        return (String) ConfigStorage.get("userinfo", "loginCookie", super.getLoginCookie());
    }

    @Override
    public void setCountryCode(int countryCode) {
    	ConfigStorage.put("userinfo", "countryCode", Integer.valueOf(countryCode));
    }

    @Override
    public int getCountryCode() {
        return (Integer) ConfigStorage.get("userinfo", "countryCode", Integer.valueOf(super.getCountryCode()));
    }

    @Override
    public void setLastPhoneNum(String lastPhoneNum) {
    	ConfigStorage.put("userinfo", "lastPhoneNum", lastPhoneNum);
    }

    @Override
    public String getLastPhoneNum() {
        return (String) ConfigStorage.get("userinfo", "lastPhoneNum", super.getLastPhoneNum());
    }

    @Override
    public void setPhoneNum(String phoneNum) {
    	ConfigStorage.put("userinfo", "phoneNum", phoneNum);
    }

    @Override
    public String getPhoneNum() {
        return (String) ConfigStorage.get("userinfo", "phoneNum", super.getPhoneNum());
    }

    @Override
    public void setMyOwnRoomId(long myOwnRoomId) {
    	ConfigStorage.put("userinfo", "myOwnRoomId", Long.valueOf(myOwnRoomId));
    }

    @Override
    public long getMyOwnRoomId() {
        return (Long) ConfigStorage.get("userinfo", "myOwnRoomId", Long.valueOf(super.getMyOwnRoomId()));
    }

    @Override
    public void setLastUid(long lastUid) {
    	ConfigStorage.put("userinfo", "lastUid", Long.valueOf(lastUid));
    }

    @Override
    public long getLastUid() {
        return (Long) ConfigStorage.get("userinfo", "lastUid", Long.valueOf(super.getLastUid()));
    }

    @Override
    public void setUserName(String userName) {
    	ConfigStorage.put("userinfo", "userName", userName);
    }

    @Override
    public String getUserName() {
        return (String) ConfigStorage.get("userinfo", "userName", super.getUserName());
    }

    @Override
    public void setTokenType(int tokenType) {
    	ConfigStorage.put("userinfo", "tokenType", Integer.valueOf(tokenType));
    }

    @Override
    public int getTokenType() {
        return (Integer) ConfigStorage.get("userinfo", "tokenType", Integer.valueOf(super.getTokenType()));
    }

    @Override
    public void setToken(String token) {
    	ConfigStorage.put("userinfo", "token", token);
    }

    @Override
    public String getToken() {
        return (String) ConfigStorage.get("userinfo", "token", super.getToken());
    }
}

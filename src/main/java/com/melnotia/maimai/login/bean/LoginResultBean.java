package com.melnotia.maimai.login.bean;

import java.io.Serializable;

/**
 * Answer of the SMS and third-party logins: the session, and whether the account was just made.
 */
public class LoginResultBean implements Serializable {

    private LoginTokenBean token;
    /** 新注册的用户 **/
    private boolean newUser;

    public LoginTokenBean getToken() {
        return token;
    }

    public boolean isNewUser() {
        return newUser;
    }

    @Override
    public String toString() {
        return "LoginResultBean{token=" + token + ", newUser=" + newUser + "}";
    }
}

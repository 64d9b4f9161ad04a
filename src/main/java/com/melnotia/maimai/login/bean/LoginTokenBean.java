package com.melnotia.maimai.login.bean;

import java.io.Serializable;

/**
 * The session the server hands out on login: the user's id and the token later requests carry.
 */
public class LoginTokenBean implements Serializable {

    /** 用户id **/
    private long uid;
    /** 登录token **/
    private String token;

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LoginTokenBean{uid=" + uid + ", token=" + token + "}";
    }
}

package com.melnotia.maimai.login.bean;

import java.io.Serializable;

/**
 * How the user logs in, passed between the login screens as an extra.
 * type: 2 register with phone and password, 3 reset password, 4 SMS login, 10 phone,
 * 11 Facebook, 13 Google, 14 Snapchat. A third-party sign-in fills accessToken (and, for
 * Snapchat, openId and nickName).
 */
public class LoginType implements Serializable {

    public int type;
    public String accessToken;
    public String openId;
    public String nickName;

    public LoginType(int type) {
        this.type = type;
    }
}

/*
 * Serializable login response with a result code, user id and info, room ids, jump page and room,
 * a time value and a bMMNew flag.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class LoginGetUserRsp implements Serializable {
    public boolean bMMNew;
    public int eCode;
    public int iTime;
    public int jumpPage;
    public long jumpRoomId;
    public long lRoomId;
    public UserId tId;
    public UserInfo tUserInfo;
}

/*
 * Holds a user's uid together with token, cookie, guid and UA strings, plus three integer type and
 * time fields.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UserId implements Serializable {
    public int eFromType;
    public int eTKType;
    public int iCookieTime;
    public long lUid;
    public String sCookie;
    public String sGuid;
    public String sToken;
    public String sUA;
}

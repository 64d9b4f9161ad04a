/*
 * Builds the user-identity objects sent with requests: one for the logged-in user carrying the
 * session token and a guest form with an empty token. Each is cached in a static field and
 * refreshed from the session on every call, and both carry the same fixed-format user-agent
 * string.
 */
package com.melnotia.maimai.utils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.net.model.jce.UserId;

public class WupHelper {
    private static final String TAG = "WupHelper";
    private static UserId loginUserId;
    private static UserId guestUserId;

    public static UserId getLoginUserId() {
        loginUserId = buildUserId(true, loginUserId);
        return loginUserId;
    }

    public static UserId getGuestUserId() {
        guestUserId = buildUserId(false, guestUserId);
        return guestUserId;
    }

    /**
     * When a session uid exists the cached object is updated in place, so earlier holders of it
     * see the new values; otherwise a fresh empty UserId replaces it and carries only the user
     * agent.
     */
    private static UserId buildUserId(boolean loginedUser, UserId userId) {
        if (null == userId) {
            userId = new UserId();
        }

        // A non-zero uid is enough to fill the fields even when the session does not report a
        // login.
        if (UserSession.isLoggedIn() || UserSession.getUid() != 0) {
            userId.lUid = UserSession.getUid();
            if (loginedUser) {
                userId.sToken = UserSession.getToken();
            } else {
                userId.sToken = "";
            }
            userId.eTKType = UserSession.getTokenType();
            userId.sGuid = DeviceUtils.sDeviceId;
            userId.eFromType = 2;
            userId.iCookieTime = UserSession.getLoginCookieTime();
            userId.sCookie = UserSession.getLoginCookie();
        } else {
            userId = new UserId();
            Logger.tag(TAG).error("getUserId error.");
        }

        userId.sUA = getUserAgent();
        return userId;
    }

    public static String getUserAgent() {
        // The second field is the app version and the third is always left empty, so the string
        // ends with a separator.
        return String.format("ard_maimai&%s&%s", DeviceUtils.sAppVersion, "");
    }
}

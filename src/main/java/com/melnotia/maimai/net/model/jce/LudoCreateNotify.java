/*
 * Notification with a message, a room id and a SimpleUserInfo.
 */
package com.melnotia.maimai.net.model.jce;

public class LudoCreateNotify {
    public String message;
    public long roomId;
    public SimpleUserInfo userInfo;
}

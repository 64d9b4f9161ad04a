package com.melnotia.maimai.common.push;

/**
 * The data part of a pushed message (all values arrive as text).
 */
public class PushMessage {
    public String pushType;
    public String jumpType;
    public String roomId;
    public String toRoomId;
    public String toUrl;
    public String match;
    public String firebaseKey;
    public String payload;
}

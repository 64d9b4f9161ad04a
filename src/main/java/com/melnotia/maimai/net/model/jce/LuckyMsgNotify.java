/*
 * Notification with a gift id, a room id, a title and message text.
 */
package com.melnotia.maimai.net.model.jce;

public class LuckyMsgNotify {
    public long giftId;
    public String message;
    public long roomId;
    public String title;
}

/*
 * Serializable notification with a gift id, message, room id and SimpleUserInfo.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class LuckyGift20Notify implements Serializable {
    public long giftId;
    public String message;
    public long roomId;
    public SimpleUserInfo userInfo;
}

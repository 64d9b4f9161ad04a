/*
 * Serializable notification with a message, a room id and a user id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class LuckyGift10Notify implements Serializable {
    public String message;
    public long roomId;
    public long uid;
}

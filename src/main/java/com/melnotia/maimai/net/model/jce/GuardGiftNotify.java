/*
 * Serializable notification of a gift between two users, with a gift id and effect URL; left and
 * right use the nested UserInfo, not any package-level one.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GuardGiftNotify implements Serializable {
    public String effectUrl;
    public long giftId;
    public UserInfo left;
    public UserInfo right;

    public static class UserInfo implements Serializable {
        public String avatar;
        public long mmid;
        public String nick;
        public long uid;
    }
}

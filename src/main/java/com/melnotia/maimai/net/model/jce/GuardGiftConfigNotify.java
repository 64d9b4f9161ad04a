/*
 * Serializable configuration notification listing NamingGift entries and a list of integers. Each
 * NamingGift ties a gift id to left and right parties, with a creation time and a timeout.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class GuardGiftConfigNotify implements Serializable {
    public List<NamingGift> gifts;
    public List<Integer> nums;

    public static class NamingGift implements Serializable {
        public long createTime;
        public long giftId;
        public UserInfo left;
        public UserInfo right;
        public int timeout;
    }

    /**
     * Nested type that shadows any package-level UserInfo here, so NamingGift's left and right use
     * this avatar, mmid, nick and uid form.
     */
    public static class UserInfo implements Serializable {
        public String avatar;
        public long mmid;
        public String nick;
        public long uid;
    }
}

/*
 * Relation type codes passed as the list request type. Codes 2 to 4 back the three tabs.
 */
package com.melnotia.maimai.module.friendship;

public class FriendType {
    public static final int TYPE_ALL = 0x01;

    public static final int TYPE_FRIENDS = 0x02;

    public static final int TYPE_FOLLOWING = 0x03;

    public static final int TYPE_FOLLOWERS = 0x04;
}

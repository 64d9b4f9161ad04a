package com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder;

import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.UserInfo;

/**
 * One row of the room user manager list. type picks the row kind from the TYPE_ constants, and
 * position stays 0 unless a factory sets it.
 */
public class UserManagerItem {

    public final static int TYPE_RANGE_ALL = 0;
    public final static int TYPE_RANGE_SUB = 1;
    public final static int TYPE_USER_ITEM = 2;
    public final static int TYPE_USER_PERMISSION = 3;
    public final static int TYPE_ADD = 4;
    public final static int TYPE_REMOVE = 5;
    public final static int TYPE_USER_ADD = 6;
    public final static int TYPE_USER_REMOVE = 7;
    public final static int TYPE_PLACEHOLDER = 8;

    /**
     * These permission values reuse 0 and 1, the same numbers as TYPE_RANGE_ALL and
     * TYPE_RANGE_SUB, so a type value alone does not tell the two sets apart.
     */
    public final static int TYPE_PERMISSION_ALL = 0;
    public final static int TYPE_PERMISSION_SUB = 1;

    private int type;
    private int position = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * User rows carry a UserInfo and a position. The add, remove and placeholder rows carry
     * neither.
     */
    public static class UserManagerItemFactory {

        //range
        public static UserManagerItem createRangeAll(int position) {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_RANGE_ALL);
            item.setPosition(position);
            return item;
        }

        public static UserManagerItem createRangeSub(int position) {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_ADD);
            item.setPosition(position);
            return item;
        }

        public static UserManagerItem createUserItem(UserInfo info,int position) {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_USER_ITEM);
            item.setUserInfo(info);
            item.setPosition(position);
            return item;
        }

        public static UserManagerItem createUserAdd() {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_USER_ADD);
            return item;
        }


        //permission
        public static UserManagerItem createPermissionAll(int position) {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_PERMISSION_SUB);
            item.setPosition(position);
            return item;
        }

        public static UserManagerItem createPermissionSub(int position) {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_REMOVE);
            item.setPosition(position);
            return item;
        }

        public static UserManagerItem createUserPermission(UserInfo info,int position) {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_USER_PERMISSION);
            item.setUserInfo(info);
            item.setPosition(position);
            return item;
        }

        public static UserManagerItem createUserRemove() {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_USER_REMOVE);
            return item;
        }

        public static UserManagerItem createPlaceholder() {
            UserManagerItem item = new UserManagerItem();
            item.setType(TYPE_PLACEHOLDER);
            return item;
        }
    }

    /**
     * Static, so every list shares these limits, and they keep their last value until
     * updateMaxNums changes them.
     */
    public static int maxSubRoomNum = 2;
    public static int maxAdminNum = 3;

    /**
     * Null info or an empty list leaves both limits unchanged.
     */
    public static void updateMaxNums(RoomInfo info) {
        if (info == null) {
            return;
        }
        if (info.mPmsnMaxNum != null && info.mPmsnMaxNum.size()>0) {
            // Key 1 holds the sub-room limit and key 2 the admin limit; a missing key or a value of
            // zero or below keeps the current limit, e.g. {1: 0, 2: 5} changes only maxAdminNum, to 5.
            Integer maxSub = info.mPmsnMaxNum.get(1);
            if (maxSub != null && maxSub > 0) {
                maxSubRoomNum = maxSub;
            }
            Integer maxAdmin = info.mPmsnMaxNum.get(2);
            if (maxAdmin != null && maxAdmin > 0) {
                maxAdminNum = maxAdmin;
            }
        }
    }
}

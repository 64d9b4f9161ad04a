/*
 * Builds the row list for a room user-management screen from the shared room state in
 * RoomUserManager. refresh picks a pair of uid lists by category: admin and speaker uids when
 * category is 0, guest and cohost uids otherwise. Each uid becomes either the cached UserInfo from
 * RoomUserManager.userInfos or a bare UserInfo holding only the uid. The rows are then laid out in
 * order: a header, member rows, a second header, staff rows and a trailing placeholder, and the
 * optional listener is told to redraw. setCategory only stores the value, so refresh, reloadData
 * or onRoomChanged must run before the rows reflect it.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager;

import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserManager;
import com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder.UserManagerItem;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomUserListModel {
    /**
     * Optional; when it is null, rebuilds happen without telling anyone.
     */
    private UserManagerListener listener = null;
    private List<UserInfo> members;
    private List<UserInfo> staff;
    private List<UserManagerItem> items;
    /**
     * Starts at 0 and only toggleTab changes it, so it is 0 or 1. It is passed to every header and
     * user row factory call.
     */
    private int tab = 0;
    /**
     * 0 selects the admin and speaker uid lists in refresh; any other value selects the guest and
     * cohost lists.
     */
    private int category = 0;

    public RoomUserListModel() {
    }

    public RoomUserListModel(UserManagerListener listener) {
        this.listener = listener;
    }

    public void reloadData() {
        refresh();
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void onRoomChanged() {
        refresh();
    }

    public List<UserInfo> getMembers() {
        return members;
    }

    public List<UserInfo> getStaff() {
        return staff;
    }

    public List<UserManagerItem> getItems() {
        return items;
    }

    /**
     * The three lists are created once and then cleared and refilled, so lists returned by the
     * getters see each rebuild. Before the first refresh the getters return null.
     */
    public void refresh() {
        if (members == null) {
            members = new ArrayList<>();
        }
        members.clear();
        List<Long> userIds;
        if (category == 0) {
            userIds = RoomUtils.getAdminUids(RoomUserManager.roomInfo);
        } else {
            userIds = RoomUtils.getGuestUids(RoomUserManager.roomInfo);
        }
        if (userIds != null && userIds.size() > 0) {
            for (Long uid : userIds) {
                // A uid missing from the cache still gets a row, as a new UserInfo with only lUid
                // set, so members has one entry per uid.
                if (RoomUserManager.userInfos.containsKey(uid)) {
                    members.add(RoomUserManager.userInfos.get(uid));
                } else {
                    UserInfo userInfo = new UserInfo();
                    userInfo.lUid = uid;
                    members.add(userInfo);
                }
            }
        }
        if (staff == null) {
            staff = new ArrayList<>();
        }
        staff.clear();
        List<Long> userSpeakerIds;
        if (category == 0) {
            userSpeakerIds = RoomUtils.getSpeakerUids(RoomUserManager.roomInfo);
        } else {
            userSpeakerIds = RoomUtils.getCohostUids(RoomUserManager.roomInfo);
        }
        if (userSpeakerIds != null && userSpeakerIds.size() > 0) {
            for (Long uid : userSpeakerIds) {
                if (RoomUserManager.userInfos.containsKey(uid)) {
                    staff.add(RoomUserManager.userInfos.get(uid));
                } else {
                    UserInfo userInfo = new UserInfo();
                    userInfo.lUid = uid;
                    staff.add(userInfo);
                }
            }
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        // Example: 2 members and 1 staff user, none null, give 6 items: range header, 2 user rows,
        // permission header, 1 permission row and the placeholder.
        items.add(UserManagerItem.UserManagerItemFactory.createRangeAll(tab));
        if (members != null && members.size() > 0) {
            for (UserInfo member : members) {
                if (member == null) {
                    continue;
                }
                items.add(UserManagerItem.UserManagerItemFactory.createUserItem(member, tab));
            }
        }
        items.add(UserManagerItem.UserManagerItemFactory.createPermissionAll(tab));
        if (staff != null && staff.size() > 0) {
            for (UserInfo user : staff) {
                if (user == null) {
                    continue;
                }
                items.add(UserManagerItem.UserManagerItemFactory.createUserPermission(user, tab));
            }
        }
        items.add(UserManagerItem.UserManagerItemFactory.createPlaceholder());
        if (listener != null) {
            listener.refreshList();
        }
    }

    /**
     * Flips 0 and 1 and maps any other value to 0. refresh already builds the rows with the new
     * tab. setPosition then sets it again on each non-null row, and the listener is notified a
     * second time only when items is non-empty.
     */
    public void toggleTab() {
        if (tab == 0) {
            tab = 1;
        } else if (tab == 1) {
            tab = 0;
        } else {
            tab = 0;
        }
        refresh();
        if (items != null && items.size() > 0) {
            for (UserManagerItem item : items) {
                if (item == null) {
                    continue;
                }
                item.setPosition(tab);
            }
            if (listener != null) {
                listener.refreshList();
            }
        }
    }

}

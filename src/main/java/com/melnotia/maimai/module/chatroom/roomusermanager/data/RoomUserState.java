/*
 * Holder classes that pair a boolean flag with a payload: a member list, a user map, a time, an
 * index, a room or a single user. UserListState wraps its fields in getters and setters, while the
 * other classes expose public fields. None of the constructors copies or checks what it receives,
 * so each holder shares its list, map or object with the caller. The flag is stored as given and
 * none of these classes reads it.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.data;

import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.net.model.jce.UserInfo;

import java.util.ArrayList;
import java.util.Map;

public class RoomUserState {
    //列表
    public static class UserListState {
        private boolean flag;
        /**
         * Holds the caller's ArrayList itself, so getMembers hands out the same list and changes
         * made through it reach every holder of that reference.
         */
        private ArrayList<RoomUsrListElem> members;
        public UserListState(boolean flag, ArrayList<RoomUsrListElem> members) {
            this.flag = flag;
            this.members = members;
        }

        public boolean getFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public ArrayList<RoomUsrListElem> getMembers() {
            return members;
        }

        public void setMembers(ArrayList<RoomUsrListElem> members) {
            this.members = members;
        }
    }

    public static class UserMapState {
        /**
         * The flag has package access and no getter, so only code in this package can read it.
         */
        boolean flag;
        /**
         * Keyed by Long. The map is stored as given and may be null.
         */
        public Map<Long, UserInfo> users;
        public UserMapState(boolean flag, Map<Long, UserInfo> users) {
            this.flag = flag;
            this.users = users;
        }
    }

    public static class OrderFlagTime {
        public boolean flag;
        public long time;
        public int index;
        /**
         * The constructor takes index first, then flag and time, which differs from the field
         * order. The same order holds for SlotFlagTime, RankFlagTime and IndexedFlagTime.
         */
        public OrderFlagTime(int index, boolean flag, long time) {
            this.flag = flag;
            this.time = time;
            this.index = index;
        }
    }

    public static class SlotFlagTime {
        public boolean flag;
        public long time;
        public int index;
        public SlotFlagTime(int index, boolean flag, long time) {
            this.flag = flag;
            this.time = time;
            this.index = index;
        }
    }

    public static class RankFlagTime {
        public boolean flag;
        public long time;
        public int index;
        public RankFlagTime(int index, boolean flag, long time) {
            this.flag = flag;
            this.time = time;
            this.index = index;
        }
    }

    public static class IndexedFlagTime {
        public boolean flag;
        public long time;
        public int index;
        public IndexedFlagTime(int index, boolean flag, long time) {
            this.flag = flag;
            this.time = time;
            this.index = index;
        }
    }

    /**
     * ChangeStamp, StateStamp, ToggleStamp and StatusStamp all have the same flag and time fields
     * but stay separate types.
     */
    public static class ChangeStamp {
        public boolean flag;
        public long time;
        public ChangeStamp(boolean flag, long time) {
            this.flag = flag;
            this.time = time;
        }
    }

    public static class StateStamp {
        public boolean flag;
        public long time;
        public StateStamp(boolean flag, long time) {
            this.flag = flag;
            this.time = time;
        }
    }

    public static class ToggleStamp {
        public boolean flag;
        public long time;
        public ToggleStamp(boolean flag, long time) {
            this.flag = flag;
            this.time = time;
        }
    }

    public static class StatusStamp {
        public boolean flag;
        public long time;
        public StatusStamp(boolean flag, long time) {
            this.flag = flag;
            this.time = time;
        }
    }

    /**
     * The room is kept by reference, and a null room is allowed.
     */
    public static class RoomInfoState {
        public boolean flag;
        public RoomInfo room;
        public RoomInfoState(boolean flag, RoomInfo room) {
            this.flag = flag;
            this.room = room;
        }
    }

    public static class UserInfoState {
        public boolean flag;
        public UserInfo user;
        public UserInfoState(boolean flag, UserInfo user) {
            this.flag = flag;
            this.user = user;
        }
    }
}

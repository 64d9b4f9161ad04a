/*
 * Holder classes passed around as room events. The empty ones act as signals whose class alone
 * carries the meaning. The others wrap the few values an event needs in public fields that their
 * constructors fill.
 */
package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.net.model.jce.RegimentEnterNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

public class RoomMessageWrappers {
    /**
     * The user closed the microphone from the room's float window.
     */
    public static class MicClosed {
    }

    public static class NoticeSignal {
    }

    /**
     * Carries one int index, and nothing here checks its range.
     */
    public static class IndexHolder {
        public int index;

        public IndexHolder(int index) {
            this.index = index;
        }
    }

    public static class PingSignal {
    }

    /**
     * Pairs a long id with an on/off flag, with both fields set together by the constructor.
     */
    public static class IdFlagHolder {
        public long id;
        public boolean enabled;

        public IdFlagHolder(long id, boolean enabled) {
            this.id = id;
            this.enabled = enabled;
        }
    }

    public static class FlagHolder {
        public boolean flag;

        public FlagHolder(boolean flag) {
            this.flag = flag;
        }
    }

    public static class RoomTypeHolder {

        /**
         * TYPE_ONE and TYPE_TWO name the expected values of type, but the constructor accepts any
         * int.
         */
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;

        public int type;

        public RoomTypeHolder(int type) {
            this.type = type;
        }
    }

    public static class TriggerSignal {
    }

    public static class MarkerSignal {
    }

    public static class RefreshSignal {
    }

    /**
     * Pairs a room user with an int position. Neither the null-ness of userInfo nor the range of
     * position is checked.
     */
    public static class RoomUserPosition {
        public RoomUserInfo userInfo;
        public int position;

        public RoomUserPosition(RoomUserInfo userInfo, int position) {
            this.userInfo = userInfo;
            this.position = position;
        }
    }

    public static class RoomUserHolder {
        public RoomUserInfo userInfo;

        public RoomUserHolder(RoomUserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * The microphone permission is missing, so the voice can't be opened.
     */
    public static class RecordPermissionMissing {
    }

    /**
     * Wraps a RegimentEnterNotify so it can travel as its own event type.
     */
    public static class RegimentEnterHolder {
        public RegimentEnterNotify notify;

        public RegimentEnterHolder(RegimentEnterNotify notify) {
            this.notify = notify;
        }

    }

}

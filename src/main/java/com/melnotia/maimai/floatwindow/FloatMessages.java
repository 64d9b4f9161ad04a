/*
 * Event payloads that the floating room window posts on the event bus. The enter and exit messages
 * carry the room uid, and the close and show messages carry no data.
 */
package com.melnotia.maimai.floatwindow;

public class FloatMessages {
    public static class EnterRoomMessage {
        public long roomUid;

        public EnterRoomMessage(long roomUid) {
            this.roomUid = roomUid;
        }
    }

    public static class ExitRoomMessage {
        public long roomUid;

        public ExitRoomMessage(long roomUid) {
            this.roomUid = roomUid;
        }
    }

    public static class FloatCloseMessage {
    }

    public static class FloatShowMessage {
    }
}

package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.jce.RoomLockNotify;

/**
 * Holds voice-room event types as static nested classes that need no outer instance.
 */
public class VoiceRoomEvents {

    /**
     * The user's microphone state in the room changed: views that show it read it again.
     */
    public static class UpdateMicState {
    }

    public static class RoomLockEvent {

        public RoomLockNotify notify;

        public RoomLockEvent(RoomLockNotify notify) {
            this.notify = notify;
        }

    }

    public static class LockTextEvent {

        public String first;
        public String second;
        public int count;

        public LockTextEvent(String first, String second, int count) {
            this.first = first;
            this.second = second;
            this.count = count;
        }

    }

    /**
     * These three carry no data and differ only by type.
     */
    public static class LockEmptyA {}

    public static class LockEmptyB {}

    public static class LockEmptyC {}

    /**
     * Posted when the user picks voice in the barrage panel.
     */
    public static class VoiceEvent {
    }

    /**
     * Posted to ask for the room-info edit dialog (a room whose info was never edited).
     */
    public static class ShowEditDialogEvent {
    }

}

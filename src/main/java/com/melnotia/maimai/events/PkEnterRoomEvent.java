package com.melnotia.maimai.events;

/**
 * The room id and the room action (a PkMessageDialog type, run once the room is entered) are
 * stored as given, without checks.
 */
public class PkEnterRoomEvent {
    public long roomId;
    public int roomAction;

    public PkEnterRoomEvent(long roomId, int roomAction) {
        this.roomId = roomId;
        this.roomAction = roomAction;
    }
}

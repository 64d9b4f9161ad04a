package com.melnotia.maimai.events;

/**
 * The room id and the room type are stored as given, without checks.
 */
public class PkEnterRoomEvent {
    public long roomId;
    public int roomType;

    public PkEnterRoomEvent(long roomId, int roomType) {
        this.roomId = roomId;
        this.roomType = roomType;
    }
}

package com.melnotia.maimai.utils.roomManager;

/**
 * The current room's owner checks under the names some screens use (see RoomManagerUtils).
 */
public final class RoomManager {

    private RoomManager() {
    }

    /**
     * Whether the signed-in user owns the current room.
     */
    public static boolean isRoomOwner() {
        return RoomManagerUtils.isMatchRoomOwner();
    }

    /**
     * Whether the current room's owner is in it.
     */
    public static boolean isOwnerIn() {
        return RoomManagerUtils.isOwnerIn();
    }
}

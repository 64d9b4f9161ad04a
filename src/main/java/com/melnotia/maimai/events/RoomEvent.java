package com.melnotia.maimai.events;

/**
 * Requests to the open room's screen.
 */
public class RoomEvent {

    /**
     * Open the room's more panel on its task tab.
     */
    public static class ShowRoomTaskDialogEvent {
    }
}

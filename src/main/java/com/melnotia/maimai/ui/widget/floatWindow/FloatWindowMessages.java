package com.melnotia.maimai.ui.widget.floatWindow;

/**
 * Messages from the room float window.
 */
public class FloatWindowMessages {

    /**
     * The user is out of the room (kicked out or the room closed): the float window goes away.
     */
    public static class RoomLeftMessage {
    }
}

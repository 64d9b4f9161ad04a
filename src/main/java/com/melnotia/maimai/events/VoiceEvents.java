package com.melnotia.maimai.events;

/**
 * Events about the local voice in a room.
 */
public class VoiceEvents {

    /**
     * The own voice state (mic open or closed, seat taken or left) changed.
     */
    public static class VoiceStateChanged {
    }
}

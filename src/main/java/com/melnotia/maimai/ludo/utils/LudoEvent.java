package com.melnotia.maimai.ludo.utils;

/**
 * Event-bus messages of the ludo screens.
 */
public class LudoEvent {

    /**
     * The current game's info changed: the open create/join pages redraw from LudoManager.
     */
    public static class UpdateMainEvent {
    }
}

package com.melnotia.maimai.events;

/**
 * The current user's silenced (muted) state changed.
 */
public class SilentUpdateEvent {
}

package com.melnotia.maimai.events;

/**
 * The room's music timbre changed.
 */
public class TimbreChangedEvent {
}

package com.melnotia.maimai.events;

/**
 * Asks the open room to show its chat input.
 */
public class ShowInputEvent {
}

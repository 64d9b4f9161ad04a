package com.melnotia.maimai.events;

/**
 * The room screen was opened again for the room it already shows; room panels close what the
 * last entry opened.
 */
public class RoomReenterEvent {
}

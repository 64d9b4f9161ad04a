package com.melnotia.maimai.events;

/**
 * Asks the home room list to enter one of its top rooms at random; posted sticky, so the list
 * acts on it once it is shown.
 */
public class EnterPopularRandomRoomEvent {
}

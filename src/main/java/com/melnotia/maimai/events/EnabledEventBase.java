package com.melnotia.maimai.events;

/**
 * Declares no members; RoomBoxEvent does not extend it.
 */
public class EnabledEventBase {
}

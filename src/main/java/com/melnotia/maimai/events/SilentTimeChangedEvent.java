package com.melnotia.maimai.events;

/**
 * The cached user's silence end time (UserInfo.silentTime) was updated from the room config.
 */
public class SilentTimeChangedEvent {
}

package com.melnotia.maimai.events;

/**
 * Declares no members; EnabledEvent does not extend it.
 */
public class EnabledEventBase {
}

package com.melnotia.maimai.events;

/**
 * Declares no members; CountEvent does not extend it.
 */
public class CountEventBase {
}

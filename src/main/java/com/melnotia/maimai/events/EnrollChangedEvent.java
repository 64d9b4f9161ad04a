package com.melnotia.maimai.events;

/**
 * Posted when the user enrolls in an activity or cancels an enrollment, so the activity lists
 * reload; carries no data.
 */
public class EnrollChangedEvent {
}

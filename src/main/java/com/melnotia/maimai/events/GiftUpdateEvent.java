/*
 * Carries no data; receivers learn only that one was posted.
 */
package com.melnotia.maimai.events;

public class GiftUpdateEvent {
}

/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.melnotia.maimai.events;

public class LivePublishEvent {
}

package com.melnotia.maimai.events;

/**
 * The permissions the app asked for at start were granted.
 */
public class PermissionsGrantedEvent {
}

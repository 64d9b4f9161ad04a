package com.melnotia.maimai.events;

/**
 * The network connection changed.
 */
public class NetworkChangeEvent {
}

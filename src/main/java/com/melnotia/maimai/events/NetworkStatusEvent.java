package com.melnotia.maimai.events;

/**
 * The network status (connected or not) was checked again.
 */
public class NetworkStatusEvent {
}

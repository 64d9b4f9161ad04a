package com.melnotia.maimai.events;

/**
 * The IM socket got the answer to its heartbeat.
 */
public class HeartbeatPongEvent {
}

package com.melnotia.maimai.events;

/**
 * The high-quality music sound setting changed; the room applies it to the voice channel.
 */
public class SQChange {
}

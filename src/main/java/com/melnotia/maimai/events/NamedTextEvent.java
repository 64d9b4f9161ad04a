/*
 * Has only the default constructor, so callers set roomId and text directly.
 */
package com.melnotia.maimai.events;

public class NamedTextEvent {
    public long roomId;
    public String text;
}

package com.melnotia.maimai.events;

/**
 * Stores the text as given; null and empty strings are accepted.
 */
public class StringEvent {
    public String text;

    public StringEvent(String text) {
        this.text = text;
    }
}

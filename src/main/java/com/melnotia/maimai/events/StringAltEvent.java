package com.melnotia.maimai.events;

/**
 * Stores the text as given; null and empty strings are accepted.
 */
public class StringAltEvent {
    public String text;

    public StringAltEvent(String text) {
        this.text = text;
    }
}

package com.melnotia.maimai.events;

/**
 * Stores the text as given; null and empty strings are accepted.
 */
public class TextEvent {
    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}

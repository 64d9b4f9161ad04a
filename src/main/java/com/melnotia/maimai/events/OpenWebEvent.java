package com.melnotia.maimai.events;

/**
 * Stores the url as given; null and empty strings are accepted.
 */
public class OpenWebEvent {
    public String url;

    public OpenWebEvent(String url) {
        this.url = url;
    }
}

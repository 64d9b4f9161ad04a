package com.melnotia.maimai.events;

/**
 * Stores the url as given; null and empty strings are accepted.
 */
public class ImageUploadedEvent {
    public String url;

    public ImageUploadedEvent(String url) {
        this.url = url;
    }
}

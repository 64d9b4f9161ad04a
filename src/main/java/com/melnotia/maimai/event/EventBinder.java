package com.melnotia.maimai.event;

/**
 * Something that receives messages from the app's event bus while bound, and can send them.
 */
public interface EventBinder {

    void bind();

    void unbind();

    void sendMessage(Object msg);
}

/*
 * Wraps one ChatMessage in a public field that the constructor sets.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.im.ChatMessage;

public class ChatMessageEvent {

    public ChatMessage message;

    public ChatMessageEvent(ChatMessage message) {
        this.message = message;
    }
}

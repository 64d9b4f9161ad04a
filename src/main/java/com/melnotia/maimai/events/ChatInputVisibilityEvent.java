/*
 * Carries one boolean; dispatch builds a new instance on each call, sets the flag, and posts it
 * through EventBusHelper.postMessage.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.event.EventBusHelper;

public class ChatInputVisibilityEvent {
    public boolean enabled;

    public static void dispatch(boolean enabled) {
        ChatInputVisibilityEvent event = new ChatInputVisibilityEvent();
        event.enabled = enabled;
        EventBusHelper.postMessage(event);
    }
}

package com.melnotia.maimai.events;

import com.melnotia.maimai.event.EventBusHelper;

public class ToggleAltEvent {
    public boolean enabled;

    /**
     * Each call builds a fresh event and posts it through EventBusHelper.
     */
    public static void dispatch(boolean enabled) {
        ToggleAltEvent event = new ToggleAltEvent();
        event.enabled = enabled;
        EventBusHelper.postMessage(event);
    }
}

package com.melnotia.maimai.events;

/**
 * Unlike the visibility event types, this keeps its flag private behind a getter and setter.
 */
public class RoomBoxEvent {
    private boolean enabled;

    public RoomBoxEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

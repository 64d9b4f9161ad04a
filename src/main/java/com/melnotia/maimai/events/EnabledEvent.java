package com.melnotia.maimai.events;

/**
 * Unlike the Toggle event types, this keeps its flag private behind a getter and setter.
 */
public class EnabledEvent {
    private boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

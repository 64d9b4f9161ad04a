/*
 * Carries a boolean and a GameInfo, set together by the constructor and read as public fields.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.pk.GameInfo;

public class ToggleGameEvent {
    public boolean enabled;
    public GameInfo info;

    public ToggleGameEvent(boolean enabled, GameInfo info) {
        this.enabled = enabled;
        this.info = info;
    }
}

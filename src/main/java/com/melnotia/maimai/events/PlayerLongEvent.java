/*
 * Pairs a PlayerInfo with a long value, both public fields set by the constructor.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.pk.PlayerInfo;

public class PlayerLongEvent {
    public PlayerInfo info;
    public long value;

    public PlayerLongEvent(PlayerInfo info, long value) {
        this.info = info;
        this.value = value;
    }
}

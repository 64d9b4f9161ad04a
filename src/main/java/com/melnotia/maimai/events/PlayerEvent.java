/*
 * Carries a PlayerInfo and a boolean; the one-argument constructor leaves the boolean at its false
 * default, and the two-argument one sets it.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.pk.PlayerInfo;

public class PlayerEvent {

    public PlayerInfo info;
    public boolean flag = false;

    public PlayerEvent(PlayerInfo info) {
        this.info = info;
    }

    public PlayerEvent(PlayerInfo info, boolean flag) {
        this.info = info;
        this.flag = flag;
    }


}

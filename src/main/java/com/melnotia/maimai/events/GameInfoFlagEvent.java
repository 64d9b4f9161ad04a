/*
 * Pairs a GameInfo with a boolean, both public fields set by the constructor.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.pk.GameInfo;

public class GameInfoFlagEvent {
    public GameInfo info;
    public boolean flag;

    public GameInfoFlagEvent(GameInfo info, boolean flag) {
        this.info = info;
        this.flag = flag;
    }
}

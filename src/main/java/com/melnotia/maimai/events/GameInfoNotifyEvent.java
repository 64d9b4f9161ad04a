/*
 * Wraps one GameInfo in a public field that the constructor sets.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.pk.GameInfo;

public class GameInfoNotifyEvent {
    public GameInfo info;

    public GameInfoNotifyEvent(GameInfo info) {
        this.info = info;
    }
}

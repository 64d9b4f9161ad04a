/*
 * Carries a name string and a KitoOnlineItem, both public fields assigned by the constructor.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.room.KitoOnlineItem;

public class RoomOnlineEvent {
    public String name;
    public KitoOnlineItem item;

    public RoomOnlineEvent(String name, KitoOnlineItem item) {
        this.name = name;
        this.item = item;
    }
}

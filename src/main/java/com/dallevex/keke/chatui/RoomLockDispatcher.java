/*
 * Wraps a room lock notification in a RoomLockEvent and posts it through EventBusHelper, so any
 * subscriber of that event receives it.
 */
package com.dallevex.keke.chatui;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.VoiceRoomEvents;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;

public class RoomLockDispatcher {


    public static void dispatchRoomLock(RoomLockNotify roomLockNotify) {

        EventBusHelper.postMessage(new VoiceRoomEvents.RoomLockEvent(roomLockNotify));
    }

}

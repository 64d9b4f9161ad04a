package com.melnotia.maimai.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The app's messages go through EventBus's default bus.
 */
public final class EventBusHelper {

    private EventBusHelper() {
    }

    /**
     * Registers once; a receiver without any @Subscribe method is left unregistered.
     */
    public static void registerMessageReceiver(Object receiver) {
        EventBus bus = EventBus.getDefault();
        if (receiver == null || bus.isRegistered(receiver)) {
            return;
        }
        try {
            bus.register(receiver);
        } catch (EventBusException e) {
            // no @Subscribe method in the receiver's class: nothing to deliver to it
        }
    }

    public static void unregisterMessageReceiver(Object receiver) {
        EventBus bus = EventBus.getDefault();
        if (receiver != null && bus.isRegistered(receiver)) {
            bus.unregister(receiver);
        }
    }

    public static void postMessage(Object msg) {
        if (msg != null) {
            EventBus.getDefault().post(msg);
        }
    }

    public static void post(Object msg) {
        postMessage(msg);
    }

    /**
     * Kept for receivers that register later; they get the last message of its type.
     */
    public static void postStickyMessage(Object msg) {
        if (msg != null) {
            EventBus.getDefault().postSticky(msg);
        }
    }

    public static void removeStickyMessage(Object msg) {
        EventBus.getDefault().removeStickyEvent(msg);
    }

    public static <T> T removeStickyMessageOfType(Class<T> type) {
        return EventBus.getDefault().removeStickyEvent(type);
    }
}

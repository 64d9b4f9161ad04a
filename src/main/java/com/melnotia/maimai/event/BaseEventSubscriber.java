package com.melnotia.maimai.event;

import android.content.Context;

/**
 * Base of the app's long-lived managers: set up once with init, receive bus messages while bound.
 */
public abstract class BaseEventSubscriber implements EventBinder {

    public abstract void init(Context context);

    public void destroy() {
        unbind();
    }

    @Override
    public void bind() {
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    public void unbind() {
        EventBusHelper.unregisterMessageReceiver(this);
    }

    @Override
    public void sendMessage(Object msg) {
        EventBusHelper.postMessage(msg);
    }
}

/*
 * Holds a TimbreListener only through a weak reference, so the holder does not keep it reachable.
 * getListener returns null once the listener has been collected.
 */
package com.melnotia.maimai.utils.callback;

import com.melnotia.maimai.utils.callback.listener.TimbreListener;

import java.lang.ref.WeakReference;

/**
 * listener 弱引用
 */

public class WeakListenerHolder {

    private WeakReference<TimbreListener> listenerRef;


    public WeakListenerHolder(TimbreListener listener) {
        listenerRef = new WeakReference<TimbreListener>(listener);
    }

    public TimbreListener getListener() {
        if (listenerRef == null) {
            return null;
        }
        if (listenerRef.get() == null) {
            return null;
        }
        return listenerRef.get();
    }
}

/*
 * Keeps one static receiver, a static observer list and the last known state in sConnected.
 * registerNetworkStateReceiver records the current state before registering. onReceive then
 * compares each connectivity broadcast with that state and calls notifyObservers only on a change.
 * Observers are called from a copy of the list, so the lock is not held during callbacks.
 */
package com.melnotia.maimai.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for connectivity broadcasts and tells the registered observers when the network is
 * regained or lost (only on a change of state).
 */
public class NetStateReceiver extends BroadcastReceiver {
    private static final List<NetChangeObserver> sObservers = new ArrayList<>();
    private static NetStateReceiver sReceiver;
    /**
     * The state seen at registration or at the last change. It is not cleared on unregister, and
     * registering again overwrites it.
     */
    private static Boolean sConnected;

    public static synchronized void registerNetworkStateReceiver(Context context) {
        // While a receiver is registered, further calls return here, so at most one instance is
        // registered at a time.
        if (sReceiver != null) {
            return;
        }
        sReceiver = new NetStateReceiver();
        sConnected = NetUtils.isNetworkConnected();
        // The receiver is registered on the application context, and unregistering uses the
        // application context too, so any Context can be passed to either method.
        context.getApplicationContext().registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unRegisterNetworkStateReceiver(Context context) {
        if (sReceiver != null) {
            context.getApplicationContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    public static void registerObserver(NetChangeObserver observer) {
        synchronized (sObservers) {
            // Null observers are ignored, and so are observers already in the list (compared with
            // equals).
            if (observer != null && !sObservers.contains(observer)) {
                sObservers.add(observer);
            }
        }
    }

    public static void removeObserver(NetChangeObserver observer) {
        synchronized (sObservers) {
            sObservers.remove(observer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean connected = NetUtils.isNetworkConnected();
        // Example: registering while connected stores true. A later broadcast that still reads
        // true returns here; one that reads false stores false and tells every observer
        // onNetDisConnect once.
        if (sConnected != null && sConnected == connected) {
            return;
        }
        sConnected = connected;
        notifyObservers(connected);
    }

    static void notifyObservers(boolean connected) {
        List<NetChangeObserver> copy;
        synchronized (sObservers) {
            // The copy lets observers register or remove themselves from inside a callback without
            // a ConcurrentModificationException.
            copy = new ArrayList<>(sObservers);
        }
        for (NetChangeObserver observer : copy) {
            if (connected) {
                // getNetType queries the ConnectivityManager again for each observer.
                observer.onNetConnected(NetUtils.getNetType());
            } else {
                observer.onNetDisConnect();
            }
        }
    }
}

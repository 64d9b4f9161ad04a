// Stand-in for Snap Login Kit: only the members this app calls.
package com.snapchat.kit.sdk.core.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginStateController {

    public interface OnLoginStateChangedListener {
        void onLoginSucceeded();

        void onLoginFailed();

        void onLogout();
    }

    private final List<OnLoginStateChangedListener> listeners = new CopyOnWriteArrayList<>();

    public void addOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners, on the main thread, that a login attempt failed. */
    public void notifyLoginFailed() {
        notifyListeners(false);
    }

    /** Tells the listeners, on the main thread, that a login attempt succeeded. */
    public void notifyLoginSucceeded() {
        notifyListeners(true);
    }

    private void notifyListeners(final boolean succeeded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnLoginStateChangedListener listener : listeners) {
                    if (succeeded) {
                        listener.onLoginSucceeded();
                    } else {
                        listener.onLoginFailed();
                    }
                }
            }
        });
    }
}

/*
 * Callback contract with one hook for the app entering the foreground and one for the background.
 */
package com.melnotia.maimai.utils.lifecycle;

public interface AppStateListener {
    void onForeground();
    void onBackground();
}

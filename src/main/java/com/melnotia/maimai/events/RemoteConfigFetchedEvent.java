/*
 * Carries one boolean in a public field that the constructor sets.
 */
package com.melnotia.maimai.events;

public class RemoteConfigFetchedEvent {
    public boolean flag;

    public RemoteConfigFetchedEvent(boolean flag) {
        this.flag = flag;
    }
}

/*
 * Carries a single user id, stored as given without any checks.
 */
package com.melnotia.maimai.events;

public class PkOpenSendGiftEvent {
    public long uid;

    public PkOpenSendGiftEvent(long uid) {
        this.uid = uid;
    }
}

/*
 * Carries one boolean in a public field that the constructor sets.
 */
package com.melnotia.maimai.events;

public class FcmTokenReportedEvent {
    public boolean flag;

    public FcmTokenReportedEvent(boolean flag) {
        this.flag = flag;
    }
}

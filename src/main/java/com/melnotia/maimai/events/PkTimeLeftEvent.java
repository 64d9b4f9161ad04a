/*
 * Carries one string in a public field that the constructor sets.
 */
package com.melnotia.maimai.events;

public class PkTimeLeftEvent {
    public String text;

    public PkTimeLeftEvent(String text) {
        this.text = text;
    }
}

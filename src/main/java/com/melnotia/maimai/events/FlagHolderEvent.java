/*
 * Holds only an empty static nested class, which needs no outer instance.
 */
package com.melnotia.maimai.events;

public class FlagHolderEvent {

    public static class FlagHolderEmpty {
    }

}

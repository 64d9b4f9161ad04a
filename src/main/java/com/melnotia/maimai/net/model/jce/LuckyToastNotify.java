/*
 * Notification carrying only a single message string.
 */
package com.melnotia.maimai.net.model.jce;

public class LuckyToastNotify {
    public String message;
}

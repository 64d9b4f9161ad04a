/*
 * Notification carrying a title and a message string.
 */
package com.melnotia.maimai.net.model.jce;

public class LudoOverNotify {
    public String message;
    public String title;
}

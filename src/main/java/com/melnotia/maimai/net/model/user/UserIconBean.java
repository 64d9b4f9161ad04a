/*
 * Serializable pairing of an icon string with an int type.
 */
package com.melnotia.maimai.net.model.user;

import java.io.Serializable;

public class UserIconBean implements Serializable {
    public String icon;
    public int type;
}

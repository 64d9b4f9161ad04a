/*
 * Ban notice carrying message text, a ban type code and a time value.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class BanNotify implements Serializable {
    /**
     * Type codes are not consecutive: 0, 1, 2, then 5 and 16.
     */
    public static final int TYPE_BAN_USER = 0;
    public static final int TYPE_BAN_ROOM = 1;
    public static final int TYPE_BAN_DEVICE = 2;
    public static final int TYPE_BAN_IP = 5;
    public static final int TYPE_BAN_SPEAK = 16;


    public String content;
    public int eType;
    public int iTime;
}

/*
 * Serializable result carrying one flag for whether entering a room counted as effective.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class EnterRoomConfig implements Serializable {
    public boolean effectiveEnter;//是否是有效登陆

}

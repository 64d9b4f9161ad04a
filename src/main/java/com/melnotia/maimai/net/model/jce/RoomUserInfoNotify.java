/*
 * Wraps a single RoomUserInfo as a message about that user.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomUserInfoNotify implements Serializable {
    public RoomUserInfo tInfo;
}

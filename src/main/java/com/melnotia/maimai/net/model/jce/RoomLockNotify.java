/*
 * Whether a room is locked, and the RoomUserInfo of the operator.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomLockNotify implements Serializable {
    public boolean isLocked;
    public RoomUserInfo tOPerator;
}

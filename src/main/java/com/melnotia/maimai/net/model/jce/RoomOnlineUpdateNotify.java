/*
 * Serializable message that holds only the id of the room it concerns.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomOnlineUpdateNotify implements Serializable {
    public long roomId;
}

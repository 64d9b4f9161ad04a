/*
 * Wraps one RoomInfo in the tRoomInfo field.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomInfoNotify implements Serializable {
    public RoomInfo tRoomInfo;
}

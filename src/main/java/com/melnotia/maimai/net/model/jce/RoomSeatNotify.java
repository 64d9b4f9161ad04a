/*
 * Pairs the new info of one seat with the room user who operated it.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSeatNotify implements Serializable {
    public RoomUserInfo tOPerator;
    public RoomSeatInfo tSeatInfo;
}

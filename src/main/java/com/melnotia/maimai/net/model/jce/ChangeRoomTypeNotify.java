/*
 * Room type change notice holding the operator's info and a type code.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ChangeRoomTypeNotify implements Serializable {
    public RoomUserInfo tOPerator;
    public int eType;
}

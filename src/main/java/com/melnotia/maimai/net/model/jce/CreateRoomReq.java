/*
 * Request to create a room, carrying the creator's id, the room name and a room type code.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class CreateRoomReq implements Serializable {
    public UserId tId;
    public String sName;
    public int eType;

    public CreateRoomReq(UserId tId, String sName, int eType) {
        this.tId = tId;
        this.sName = sName;
        this.eType = eType;
    }
}

/*
 * One room of a list: id, name, user count, locked flag.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomElem implements Serializable {
    public long lRoomId;
    public String sName;
    public int iUsrNum;
    public boolean bLocked;
}

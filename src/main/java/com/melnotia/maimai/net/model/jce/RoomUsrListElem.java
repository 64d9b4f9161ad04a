/*
 * One entry of a room user list, holding the ePMSN value, the seat id and the user info.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomUsrListElem implements Serializable {
    public int ePMSN;
    public int iSeatId;
    public RoomUserInfo tInfo;
}

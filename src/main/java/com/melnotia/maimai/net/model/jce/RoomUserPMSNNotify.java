/*
 * Pairs an ePMSN value with the room user it applies to.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomUserPMSNNotify implements Serializable {
    public int ePMSN;
    public RoomUserInfo tInfo;
}

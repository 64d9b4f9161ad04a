/*
 * Serializable response carrying only a result code for a kick request.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class KickRoomUsrRsp implements Serializable {
    public int eCode;
}

/*
 * Room creation reply with a result code, the new room id and a message.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class CreateRoomRsp implements Serializable {
    public int iCode;    //error code
    public long lRoomId; //room id
    public String sMsg;
}

/*
 * Response type carrying only an integer result code, eCode.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SetRoomSeatMusicRsp implements Serializable {
    public int eCode;
}

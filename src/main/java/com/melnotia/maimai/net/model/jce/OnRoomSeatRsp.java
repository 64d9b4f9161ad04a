/*
 * Answer to taking a seat; its only field is the int code eCode.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class OnRoomSeatRsp implements Serializable {
    public int eCode;
}

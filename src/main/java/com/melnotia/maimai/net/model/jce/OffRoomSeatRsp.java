/*
 * Answer to leaving a seat; its only field is the int code eCode.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class OffRoomSeatRsp implements Serializable {
    public int eCode;
}

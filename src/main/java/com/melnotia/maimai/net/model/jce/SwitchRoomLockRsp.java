/*
 * Response type carrying only an integer result code, eCode.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SwitchRoomLockRsp implements Serializable {
    public int eCode;
}

/*
 * Serializable response with an integer result code and a string sIllWord.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EditRoomDescRsp implements Serializable {
    public int eCode;
    public String sIllWord;
}

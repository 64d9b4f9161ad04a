/*
 * Serializable response carrying only an integer result code, eCode.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EditPhotoListRsp implements Serializable {
    public int eCode;
}

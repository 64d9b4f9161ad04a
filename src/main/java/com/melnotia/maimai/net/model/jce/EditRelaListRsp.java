/*
 * Serializable response holding a result code, a type value and a boolean flag.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EditRelaListRsp implements Serializable {
    public boolean bNewAttent;
    public int eCode;
    public int eType;
}

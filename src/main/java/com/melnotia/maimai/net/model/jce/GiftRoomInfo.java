/*
 * Serializable record with a number, a user id and a name.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GiftRoomInfo implements Serializable {
    public long lNo;
    public long lUid;
    public String sName;
}

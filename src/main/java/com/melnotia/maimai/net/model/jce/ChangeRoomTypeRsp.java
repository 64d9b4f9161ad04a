/*
 * Response to a room type change, holding only a result code.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ChangeRoomTypeRsp implements Serializable {
  public int eCode;
}

/*
 * Request to set a room's type, carrying the caller's id, the type code and the room id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ChangeRoomTypeReq implements Serializable {
  public UserId tId;
  public int eType;
  public long lRoomId;

  public ChangeRoomTypeReq(UserId tId, int eType, long lRoomId) {
    this.tId = tId;
    this.eType = eType;
    this.lRoomId = lRoomId;
  }
}

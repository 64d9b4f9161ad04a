package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Request to change a room member's permission: the operator (tId), the room, the target user
 * (lTid) and the new permission (ePMSN).
 */
public class SetRoomUserPMSNReq implements Serializable {
  public UserId tId;
  public long lRoomId;
  public long lTid;
  public int ePMSN;
}

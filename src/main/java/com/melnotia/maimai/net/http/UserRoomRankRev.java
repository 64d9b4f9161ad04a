/*
 * Holds one received-ranking entry and converts it into the shared UserRoomRankVo row.
 */
package com.melnotia.maimai.net.http;

public class UserRoomRankRev {
  public String avatar;
  public long amount;
  public String nick;
  public long uid;
  public int kitoId;
  /**
   * amount becomes gift and uid becomes userId; kitoId is not carried over.
   */
  public UserRoomRankVo transfer(){
    UserRoomRankVo userRoomRankVo = new UserRoomRankVo();
    userRoomRankVo.avatar = avatar;
    userRoomRankVo.gift = amount;
    userRoomRankVo.nick = nick;
    userRoomRankVo.userId = uid;
    return userRoomRankVo;
  }
}

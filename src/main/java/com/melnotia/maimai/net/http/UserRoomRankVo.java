/*
 * One ranking row, as filled by UserRoomRankRev.transfer.
 */
package com.melnotia.maimai.net.http;

public class UserRoomRankVo {
  public String avatar;
  public long gift;
  public String nick;
  public long userId;
}

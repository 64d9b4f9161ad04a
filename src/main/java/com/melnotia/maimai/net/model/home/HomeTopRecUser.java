/*
 * Minimal user info (id, nickname and avatar) for a top recommendation.
 */
package com.melnotia.maimai.net.model.home;

public class HomeTopRecUser {
  public long userid;
  public String nick;
  public String avatar;
}

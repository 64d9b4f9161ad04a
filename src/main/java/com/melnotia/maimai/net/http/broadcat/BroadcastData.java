/*
 * Holds broadcast amounts, a trumpet count and a delete interval, with a readable toString.
 */
package com.melnotia.maimai.net.http.broadcat;

public class BroadcastData {
  public int bigBroadcastAmount;
  public int smallBroadcastAmount;
  public int trumpetNum;
  /**
   * Defaults to 60 when the parsed JSON lacks this key, because Gson keeps field initializers when
   * it uses the implicit no-argument constructor.
   */
  public int delInterval = 1*60;

  @Override
  public String toString() {
    return "BroadcastData{" +
        "bigBroadcastAmount=" + bigBroadcastAmount +
        ", smallBroadcastAmount=" + smallBroadcastAmount +
        ", trumpetNum=" + trumpetNum +
        ", delInterval=" + delInterval +
        '}';
  }
}

/*
 * Pairs one broadcast item with its BroadcastData. toString nests each object's own toString
 * output.
 */
package com.melnotia.maimai.net.http.broadcat;

public class BroadcastInfo {
  public BroadcastItem broadcast;
  public BroadcastData broadcastData;
  @Override
  public String toString() {
    return "BroadcastInfo{" +
        "broadcast=" + broadcast +
        ", broadcastData=" + broadcastData +
        '}';
  }
}

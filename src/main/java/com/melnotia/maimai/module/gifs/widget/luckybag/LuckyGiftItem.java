/*
 * Carries one grid cell's data. Equality covers only sendGiftType and giftId, so count and
 * imageUrl play no part in the indexOf merging, and of() builds probe keys for that lookup.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

class LuckyGiftItem {
  public int sendGiftType;
  public int giftId;
  public int count;

  public String imageUrl;

  public LuckyGiftItem(int sendGiftType, int giftId) {
    this.sendGiftType = sendGiftType;
    this.giftId = giftId;
  }

  public static LuckyGiftItem of(int sendGiftType, int giftId) {
    return new LuckyGiftItem(sendGiftType, giftId);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof LuckyGiftItem) {
      LuckyGiftItem rhs = (LuckyGiftItem) o;
      return sendGiftType == rhs.sendGiftType && giftId == rhs.giftId;
    }
    return super.equals(o);
  }
}

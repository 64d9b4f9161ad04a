/*
 * Defines the values a gift record exposes: mutable display state (refresh time, stay time, send
 * size, current index, count) and read-only gift id, send type and user id; records can be
 * compared with one another.
 */
package com.melnotia.maimai.module.gifs.pojo;

public interface GiftRecord extends Comparable<GiftRecord> {
    public long getTheLatestRefreshTime();
    public void setTheLatestRefreshTime(long value);

    public long getTheGiftStay();
    public void setTheGiftStay(long value);

    public int getTheSendGiftSize();
    public void setTheSendGiftSize(int value);

    public int getTheCurrentIndex();
    public void setTheCurrentIndex(int value);

    public int getTheGiftCount();
    public void setTheGiftCount(int value);

    public int getTheGiftId();

    public int getSendGiftType();

    public long getTheUserId();
}

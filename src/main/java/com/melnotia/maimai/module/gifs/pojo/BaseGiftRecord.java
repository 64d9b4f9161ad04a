package com.melnotia.maimai.module.gifs.pojo;

/**
 * The display state a gift row keeps while RewardLayout shows it: when it was last refreshed,
 * how long it stays, its combo count, its row and its gift count. Records order by their last
 * refresh, oldest first. Cloneable, so a row can hold its own copy.
 */
public abstract class BaseGiftRecord implements GiftRecord, Cloneable {
    private long theLatestRefreshTime;
    private long theGiftStay;
    private int theSendGiftSize;
    private int theCurrentIndex;
    private int theGiftCount;

    @Override
    public long getTheLatestRefreshTime() {
        return theLatestRefreshTime;
    }

    @Override
    public void setTheLatestRefreshTime(long value) {
        theLatestRefreshTime = value;
    }

    @Override
    public long getTheGiftStay() {
        return theGiftStay;
    }

    @Override
    public void setTheGiftStay(long value) {
        theGiftStay = value;
    }

    @Override
    public int getTheSendGiftSize() {
        return theSendGiftSize;
    }

    @Override
    public void setTheSendGiftSize(int value) {
        theSendGiftSize = value;
    }

    @Override
    public int getTheCurrentIndex() {
        return theCurrentIndex;
    }

    @Override
    public void setTheCurrentIndex(int value) {
        theCurrentIndex = value;
    }

    @Override
    public int getTheGiftCount() {
        return theGiftCount;
    }

    @Override
    public void setTheGiftCount(int value) {
        theGiftCount = value;
    }

    @Override
    public int compareTo(GiftRecord other) {
        return Long.compare(getTheLatestRefreshTime(), other.getTheLatestRefreshTime());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

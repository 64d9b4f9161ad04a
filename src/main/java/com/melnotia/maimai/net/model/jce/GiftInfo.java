/*
 * Serializable gift entry with id, count, price, time value and URL; toString prints all five and
 * quotes the URL.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GiftInfo implements Serializable {
    public int iGiftId;
    public int iGiftNum;
    public int iGiftPrice;
    public int iTime;
    public String sUrl;

    public String toString() {
        return "GiftInfo{iGiftId=" + this.iGiftId + ", iGiftNum=" + this.iGiftNum + ", iGiftPrice=" + this.iGiftPrice + ", iTime=" + this.iTime + ", sUrl='" + this.sUrl + '\'' + '}';
    }
}

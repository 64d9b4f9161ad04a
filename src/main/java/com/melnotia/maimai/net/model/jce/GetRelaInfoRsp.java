/*
 * Serializable response with a result code, a family flag and counts of attentions, bans, fans,
 * friends and new fans.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetRelaInfoRsp implements Serializable {
    public int eCode;
    public boolean familyRed;
    public int iAttentionNum;
    public int iBanNum;
    public int iFansNum;
    public int iFriendNum;
    public int iNewFanNum;
}

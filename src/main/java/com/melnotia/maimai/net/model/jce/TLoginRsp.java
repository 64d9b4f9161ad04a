package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * The server's answer to the IM login. iResCode is the result (11 banned, 12 token invalid, 15
 * sub-room closed); iRetCd carries the ban's length in seconds for 11.
 */
public class TLoginRsp implements Serializable {
    public int iResCode;
    public int iRetCd;

    @Override
    public String toString() {
        return "TLoginRsp{iResCode=" + iResCode + ", iRetCd=" + iRetCd + '}';
    }
}

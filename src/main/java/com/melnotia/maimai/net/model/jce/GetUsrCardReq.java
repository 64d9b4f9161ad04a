/*
 * Serializable request pairing the requesting user id with a target id; the constructor sets both
 * fields.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetUsrCardReq implements Serializable {
    public long lTid;
    public long lUid;

    public GetUsrCardReq(long lUid, long lTid) {
        this.lUid = lUid;
        this.lTid = lTid;
    }
}

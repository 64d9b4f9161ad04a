/*
 * Serializable response wrapping one UserInfo, printed through that object's own toString.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetUserInfoRsp implements Serializable {
    public UserInfo tInfo;

    public String toString() {
        return "GetUserInfoRsp{tInfo=" + this.tInfo + '}';
    }
}

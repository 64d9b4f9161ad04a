/*
 * Serializable response listing InRoomRelaInfo entries with a code, message and type; toString
 * quotes the message and prints the list through its own toString.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class GetInRoomRelaListRsp implements Serializable {
    public int eType;
    public int iCode;
    public String sMsg;
    public List<InRoomRelaInfo> vInfos;

    public String toString() {
        return "GetInRoomRelaListRsp{iCode=" + this.iCode + ", sMsg='" + this.sMsg + '\'' + ", eType=" + this.eType + ", vInfos=" + this.vInfos + '}';
    }
}

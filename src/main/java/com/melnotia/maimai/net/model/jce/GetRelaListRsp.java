/*
 * Serializable response holding a relation type and a list of UsrRelaInfo.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class GetRelaListRsp implements Serializable {
    public int eType;
    public List<UsrRelaInfo> vInfos;
}

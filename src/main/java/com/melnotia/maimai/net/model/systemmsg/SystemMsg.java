/*
 * Serializable wrapper of a SystemMsgItem list, reachable both as a public field and through
 * getList.
 */
package com.melnotia.maimai.net.model.systemmsg;

import java.io.Serializable;
import java.util.List;

public class SystemMsg implements Serializable {
    public List<SystemMsgItem> list;

    public List<SystemMsgItem> getList() {
        return list;
    }
}

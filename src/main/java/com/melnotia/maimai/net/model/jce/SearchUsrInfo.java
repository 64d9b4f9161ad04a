package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A user found by a search: uid, the id shown to users (lMMId), nickname and avatar.
 */
public class SearchUsrInfo implements Serializable {
    public long lUid;
    public long lMMId;
    public String sNick;
    public String sAvatar;

    public String toString() {
        return "SearchUsrInfo{lUid=" + this.lUid + ", lMMId=" + this.lMMId + ", sNick='" + this.sNick + '\'' + '}';
    }
}

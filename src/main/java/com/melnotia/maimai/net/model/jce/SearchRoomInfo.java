/*
 * Describes one room in search results by id, name, cover url and online count.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room found by a search.
 */
public class SearchRoomInfo implements Serializable {
    public long lRoomId;
    public String sRoomName;
    public String sCoverUrl;
    public int iOnlineNum;

    /**
     * Prints only the id, name and online count; sCoverUrl is left out.
     */
    public String toString() {
        return "SearchRoomInfo{lRoomId=" + this.lRoomId + ", sRoomName='" + this.sRoomName + '\'' + ", iOnlineNum=" + this.iOnlineNum + '}';
    }
}

/*
 * One page of room search results, holding the match count and the found rooms.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class SearchRoomRsp implements Serializable {
    public int iMatchNum;
    public List<SearchRoomInfo> vRooms;
}

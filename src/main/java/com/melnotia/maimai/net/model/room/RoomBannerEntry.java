/*
 * Serializable wrapper holding one public list of RoomBannerInfo banners.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class RoomBannerEntry implements Serializable {
    public List<RoomBannerInfo> list;
}

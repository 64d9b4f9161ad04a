package com.melnotia.maimai.module.main.home2;

import com.melnotia.maimai.net.model.banner.PageBannerEntry;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;

/**
 * One row of the home room lists: a group header (groupName/groupIcon), a room (homeInfo) or the
 * banner (homeBanner). groupIndex is the position of the group the row belongs to.
 */
public class HomeItem {
    public Integer groupIndex;
    public String groupName;
    public String groupIcon;
    /**
     * The group has more rooms than it shows: its header opens them all.
     */
    public boolean groupMore;
    public int groupType;
    public PageBannerEntry homeBanner;
    private HomeRoomListItemInfo homeInfo;

    public HomeRoomListItemInfo getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(HomeRoomListItemInfo homeInfo) {
        this.homeInfo = homeInfo;
    }
}

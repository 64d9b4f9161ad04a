/*
 * One section of the home room list: group type, label and icon, a load flag, and the rooms in
 * that group.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;
import java.util.List;

public class HomeRoomListEntry implements Serializable {
    public int type;//分组类型
    public String iconPrefix;//国家图标前缀，拼接国家码作为图标
    public boolean enableLoad;//是否能拉取数据
    public String countryCode;//分组项名称为国家的，该字段有值，为国家码，如MY、TW
    public String groupIcon;//分组的icon
    public String groupName;//分组的名称
    public List<HomeRoomListItemInfo> rooms;//每个分组项的房间列表
}

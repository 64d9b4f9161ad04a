package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/**
 * roomId and roomNo are separate longs; do not use one in place of the other.
 */
public class HomeRoomListItemInfo implements Serializable {
    public long roomId;//房间ID
    public long uid;//创建者用户id
    public String roomName;//房间名称
    public int roomType;//房间类型，主要用来筛选房间类型
    public String typeName;//房间类型文案
    public int userNum;//当前房间用户数
    public String country;//当前房间所属国家
    public long roomNo;//房间号
    public HomeRoomDecoration decoration;//装饰json，用于装饰房间图片
    public HomeGameStatus gameStatus;//当前房间可参与的游戏列表
}

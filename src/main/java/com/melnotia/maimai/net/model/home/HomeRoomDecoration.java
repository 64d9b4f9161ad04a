package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/**
 * Colors arrive as strings, so parsing them into color values is left to the caller.
 */
public class HomeRoomDecoration implements Serializable {
    public String backgroundUrl;//背景图
    public String coverUrl;//封面图
    public String borderUrl;//边框
    public String typeIconUrl;//名称左图标
    public String typeIconBgUrl;//名称左侧背景图
    public String typeIconBottomUrl;//下侧背景图
    public String typeShadowColor;//字体阴影颜色
    public String typeStartColor;//开始颜色
    public String typeEndColor;//结束颜色
    public String countryIcon;
    public long roomId;//当前房间ID
}

/*
 * Serializable gift list configuration. It holds the full Gift list, the quantity choices, and
 * lists of gift ids that sort gifts into groups such as weekly-star, aristocracy, lucky-wheel,
 * operational, lucky, flag and celebrity.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 礼物列表配置
 */
public class GiftConfig implements Serializable {

    public String prefixHost = "";//资源前缀,如果有前缀，就需要用这个值＋资源路径，例如prefixHost＋gUrl

    /**
     * Defaults from Collections.emptyList() are shared and immutable, so calling add on a default
     * list throws UnsupportedOperationException. Only numList starts as a mutable ArrayList.
     */
    public List<Gift> allList = Collections.emptyList(); //礼物列表

    public List<GiftNum> numList = new ArrayList<>();//礼物个数

    public List<Long> giftIds = Collections.emptyList();//周星榜 礼物列表

    public List<Long> aristocracyGiftList = Collections.emptyList();//贵族礼物 列表

    public List<Long> drawList = Collections.emptyList(); // 幸运大轮盘礼物id列表

    public List<Long> activityGifts = Collections.emptyList(); //运营id列表

    public List<Long> luckList = Collections.emptyList(); //幸运id列表

    public List<Long> flagGifts = Collections.emptyList();//旗帜礼物id列表

    public List<Long> celebrityGifts = Collections.emptyList();//大明星礼物id列表




    /**
     * Labels allList as giftList and numList as giftNums, so search logs by those names.
     */
    @Override
    public String toString() {
        return "GiftConfig{" +
                "prefixHost='" + prefixHost + '\'' +
                ", giftList=" + allList +
                ", giftNums=" + numList +
                ", giftIds=" + giftIds +
                ", aristocracyGiftList=" + aristocracyGiftList +
                ", drawList=" + drawList +
                ", activityGifts=" + activityGifts +
                ", luckList=" + luckList +
                '}';
    }


}

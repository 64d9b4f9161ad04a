/*
 * Serializable gift configuration that holds the Gift objects themselves rather than ids, grouped
 * into shown, aristocracy, lucky-wheel and operational lists plus quantity options.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class GiftConfigBrief implements Serializable {


    /**
     * Every list defaults to an immutable empty list, so reads never see null unless a null is
     * assigned.
     */
    public List<Gift> showGifts = Collections.emptyList();//所有礼物列表

    public List<Gift> aristocracyGifts = Collections.emptyList();//贵族礼物 列表

    public List<GiftNum> numConfigs = Collections.emptyList();//礼物个数列表

    public List<Gift> drawList = Collections.emptyList(); // 幸运大轮盘礼物列表

    public List<Gift> activityGifts = Collections.emptyList(); //运营礼物列表


    @Override
    public String toString() {
        return "GiftConfigBrief{" +
                "showGifts=" + showGifts +
                ", aristocracyGifts=" + aristocracyGifts +
                ", numConfigs=" + numConfigs +
                ", drawList=" + drawList +
                '}';
    }
}

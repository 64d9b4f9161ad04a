package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商城配置信息
 */
public class EquipConfig  implements Serializable{
    public float discount;
    public List<Integer> tabList;//List [Integer]  商城商品类型: 1-头饰  2-座驾 3-资料卡 4-气泡
    public List<Integer> numList;//List [Integer]	  购买数量
    public ShowConfig showConfig;

    /**
     * Per-type id lists that decide where store items are shown.
     */
    public static class ShowConfig  implements Serializable{
        //气泡 头饰 展示
        public List<Long> headList;
        public List<Long> chatBubbleList;
        public List<Long> profileList;//List [Long] 资料卡 1-商城.   2-商城中第一个商品的tab
        public List<Long> horseList;//List [Long]  座驾 1-商城.   2-商城中第一个商品的tab
        public List<Long> seatLightWaveList;//麦位光波展示
    }
}

package com.melnotia.maimai.net.model;

import java.io.Serializable;

/**
 * 商品
 */
public class Equip implements Serializable {

    /**
     * These values match equipType, including 5 for the seat light wave.
     */
    public static final int TYPE_HEADWARE = 1;
    public static final int TYPE_HORSE = 2;
    public static final int TYPE_PROFILE = 3;
    public static final int TYPE_BUBBLE = 4;
    public static final int TYPE_WAVE = 5;

    public long  equipId;//Long	ID
    public String name;//String	名称
    public String  effectUrl;//String	动画效果URL
    public String  img;//String	展示图片URL
    public long  money;//Long	金币数
    public int  equipType;//Integer	商品类型: 1-头饰  2-座驾 3-资料卡 4-气泡 5-麦位光波
    public int  validUnit;//Integer	会员时间单位 1-天 2-周 3-月 4-年 5-永久
    /**
     * Empty when validUnit is 5, so there is no unit to show.
     */
    public String  unit;//String validUnit对应值.validUnit为5时,unit为空
    public int  validDay;//Integer	持续时间
}

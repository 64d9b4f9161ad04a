/*
 * Serializable map from gift id to its full Gift record. details stays null until assigned.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 礼物配置
 */
public class GiftDetails  implements Serializable {

    public Map<Long,Gift> details ;  //key为礼物id,value为礼物详细信息

    @Override
    public String toString() {
        return "GiftDetails{" +
                "details=" + details +
                '}';
    }
}

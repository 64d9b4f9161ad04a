/*
 * Serializable wrapper holding the list of Equip items shown in the store.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品列表信息
 */
public class EquipStoreInfo implements Serializable {
    public List<Equip> showList;
}

package com.melnotia.maimai.redpackage.bean;

import java.util.List;

/**
 * The choices for a new red package: how many shares and how much gold.
 */
public class LuckyGoldConfig {
    public List<Integer> quantityList;
    public List<Long> amountList;
}

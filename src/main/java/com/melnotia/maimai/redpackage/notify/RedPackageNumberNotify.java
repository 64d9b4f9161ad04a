package com.melnotia.maimai.redpackage.notify;

import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;

/**
 * Pushed when a red package is sent; luckyGoldInfo names the package and its room.
 */
public class RedPackageNumberNotify {
    public LuckyGoldPack luckyGoldInfo;
}

package com.melnotia.maimai.redpackage.event;

import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;

/**
 * Posted when a red package can no longer be opened (its time ran out).
 */
public class RemoveRedPackageEvent {
    public LuckyGoldPack luckyGoldPack;

    public RemoveRedPackageEvent(LuckyGoldPack luckyGoldPack) {
        this.luckyGoldPack = luckyGoldPack;
    }
}

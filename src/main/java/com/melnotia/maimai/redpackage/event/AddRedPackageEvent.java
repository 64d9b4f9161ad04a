package com.melnotia.maimai.redpackage.event;

import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;

/**
 * Posted when a red package becomes open in the room.
 */
public class AddRedPackageEvent {
    public LuckyGoldPack luckyGoldPack;

    public AddRedPackageEvent(LuckyGoldPack luckyGoldPack) {
        this.luckyGoldPack = luckyGoldPack;
    }
}

/*
 * Notification mapping Long keys to jackpot entries, each holding a gift id, jackpot amount and
 * stat time.
 */
package com.melnotia.maimai.net.model.jce;

import java.util.Map;

public class LuckyJackPotNotify {
    public Map<Long, LuckyGiftJackpotInfo> jackpotInfoMap;

    public static class LuckyGiftJackpotInfo {
        public long giftId;
        public long jackpotAmount;
        public int statTime;
    }
}

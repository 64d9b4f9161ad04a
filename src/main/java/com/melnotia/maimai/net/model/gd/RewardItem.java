/*
 * A reward on a draw board with its rarity flag. Its equals and hashCode compare by value, so a
 * separately built item matches its board entry in list or hash lookups.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;
import java.io.Serializable;

public class RewardItem implements Serializable {
    public boolean rare;
    public Reward reward;

    /** A won item equals the board's item of the same reward (id, type, count) and rarity. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RewardItem)) {
            return false;
        }
        RewardItem other = (RewardItem) o;
        if (rare != other.rare) {
            return false;
        }
        // When either reward is null, the two items match only if both rewards are null.
        if (reward == null || other.reward == null) {
            return reward == other.reward;
        }
        return reward.rewardId == other.reward.rewardId && reward.rewardType == other.reward.rewardType
                && reward.num == other.reward.num;
    }

    @Override
    public int hashCode() {
        // Hashes the same reward fields that equals compares. For example, rewardId 5, rewardType
        // 2 and num 3 give 155 + 14 + 3 = 172. Rarity counts only when reward is null, giving 1 or
        // 0.
        return reward == null ? (rare ? 1 : 0) : (int) (reward.rewardId * 31 + reward.rewardType * 7 + reward.num);
    }
}

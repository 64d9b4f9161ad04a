/*
 * Holds one bet option code with a staked amount, and turns an option code into a localized label
 * from string resources. Equality and hashing look only at result, so two bets on the same option
 * with different amounts compare equal.
 */
package com.melnotia.maimai.net.model.bj;

import com.melnotia.maimai.common.util.ResourceUtils;

import java.io.Serializable;
import java.util.Objects;

import tv.master.common.R;

public class BaijiaUserBet implements Serializable {
    public static final int BET_SMALL = 1;
    public static final int BET_BIG = 2;
    public static final int BET_TRIPLE = 3;

    public int result;
    public long amount;

    public BaijiaUserBet() {
    }

    public BaijiaUserBet(int result) {
        this.result = result;
    }

    /**
     * Codes 1, 2 and 3 map to the Banker, Player and Draw strings. Any other code, such as 0,
     * falls through to an empty string.
     */
    public static String transferBet(int result) {
        switch (result) {
            case BaijiaUserBet.BET_SMALL:
                return ResourceUtils.getString(R.string.Banker); //庄
            case BaijiaUserBet.BET_BIG:
                return ResourceUtils.getString(R.string.Player); //闲
            case BaijiaUserBet.BET_TRIPLE:
                return ResourceUtils.getString(R.string.Draw); //和
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaijiaUserBet that = (BaijiaUserBet) o;
        return result == that.result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(result);
    }
}

package com.melnotia.maimai.dice.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One place a bet can go: 1 small (4 to 10), 2 big (11 to 17), 3 any triple, other values a point
 * total. selectCoin is the player's own stake on it this round.
 */
public class BetDiceConfig implements Serializable {
    public static final int BET_SMALL = 1;
    public static final int BET_BIG = 2;
    public static final int BET_TRIPLE = 3;

    public int bet;
    /** what one coin staked here wins */
    public int times;
    /** for the triple bet: the dice faces that win it, e.g. [[1,1,1],[2,2,2],...] */
    public List<List<Integer>> resultList;
    public int selectCoin;

    /** The text of a bet: SMALL, BIG, TRIPLE, or the point total a number bet stands for. */
    public static String transferBet(int bet) {
        switch (bet) {
            case BET_SMALL:
                return "SMALL";
            case BET_BIG:
                return "BIG";
            case BET_TRIPLE:
                return "TRIPLE";
            default:
                return String.valueOf(bet);
        }
    }

    /** The text of a round's outcome: its kind and the point total, e.g. "BIG 15". */
    public static String transferBet(DiceResultDetail detail) {
        if (detail == null) {
            return "";
        }
        return transferBet(detail.result) + " " + detail.points;
    }
}

package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;
import java.util.List;

/**
 * The running baijia round. state: 1 betting, 2 settling, 3 dealing, 4 showing the result;
 * countDown is the seconds left in that state.
 */
public class BaijiaInfo implements Serializable {
    public int countDown;
    public Result result;
    public int state;
    public Long balance;
    /** the player's stakes in this round */
    public List<BaijiaUserBet> userBetList;
    /** winners of the last rounds (1 banker, 2 player, 3 draw), newest first */
    public List<Integer> history;

    /** The cards of a round and who won (BaijiaUserBet.BET_*), and what the player got from it. */
    public static class Result implements Serializable {
        public int result;
        public int playerPoint;
        public int bankerPoint;
        public List<BaijiaCard> playerList;
        public List<BaijiaCard> bankerList;
        public boolean join;
        public long winAmount;
    }
}

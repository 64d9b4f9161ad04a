package com.melnotia.maimai.vote.bean;

import java.util.List;

/**
 * The room's vote: state 1 created, 2 running, 3 over (a new one may be created); the
 * competitors with their votes (rankList, leader first), the gift a vote costs, how many votes
 * one user may give (perVoteNum), the seconds left (countDown) and the viewer's own votes.
 */
public class VoteInfo {
    public long gameId;
    public int state;
    public long voteGiftId;
    public int perVoteNum;
    public int countDown;
    public int myVote;
    /** The viewer may end the vote. */
    public boolean canFinish;
    /** The viewer is one who runs the vote (and so does not vote). */
    public boolean userControl;
    public List<VoteUser> rankList;
    public VoteConfig voteConfig;

    /**
     * The choices offered when a vote is created.
     */
    public static class VoteConfig {
        public VoteGift voteDefaultGift;
        /** Votes per user; Integer.MAX_VALUE = no limit. */
        public List<Integer> perVoteNumList;
        /** Duration in seconds; 0 = ended by hand. */
        public List<Integer> endAfterSecondList;
    }

    public static class VoteGift {
        public long gid;
        public String picture;
    }
}

package com.melnotia.maimai.vote.notify;

import com.melnotia.maimai.vote.bean.VoteUser;

import java.util.List;

/**
 * Pushed to the room when a vote's state or tally changes (same states as VoteInfo).
 */
public class VoteNotify {
    public long gameId;
    public int state;
    public List<VoteUser> rankList;
}

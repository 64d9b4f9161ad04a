package com.melnotia.maimai.db;

import com.melnotia.maimai.net.model.im.Conversation;

import java.util.List;

/**
 * The locally kept chat conversations (one row per group id).
 */
public interface ConversationDao {
    /** The conversation with this group id, or null. */
    Conversation findByGid(String gid);

    /** Same as findByGid. */
    Conversation getByGid(String gid);

    /** Every conversation the user with this uid owns. */
    List<Conversation> loadAll(long uid);

    /** Stores the conversation, replacing the one with the same group id. */
    void insert(Conversation conversation);
}

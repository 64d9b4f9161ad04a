package com.melnotia.maimai.db.roomguide;

/**
 * When a user was last asked to chat in a room (one row per user and room).
 */
public class UserChatInRoom {
    public long uid;
    public long roomId;
    /** Milliseconds since the epoch. */
    public long chatTime;
}

/*
 * Maps UserChatInRoom objects to and from rows of user_chat_in_room, keyed by the pair (uid,
 * roomId). Every read and write goes through the SQLiteOpenHelper passed in. That helper runs
 * CREATE_TABLE from here in its onCreate, so the table exists before the first query returns.
 */
package com.melnotia.maimai.db.roomguide;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Reads and writes the user_chat_in_room table of RoomGuideDataBase.
 */
public class UserChatInRoomDao {

    static final String TABLE = "user_chat_in_room";
    /**
     * The composite primary key allows at most one row per user and room; save relies on it to
     * replace rather than duplicate.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (uid INTEGER NOT NULL, roomId INTEGER NOT NULL, chatTime INTEGER NOT NULL,"
            + " PRIMARY KEY(uid, roomId))";

    private final SQLiteOpenHelper helper;

    UserChatInRoomDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The row of this user and room, or null.
     */
    public UserChatInRoom findUserChatInRoom(long uid, long roomId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The column order here fixes the indices 0, 1 and 2 read below.
        Cursor cursor = db.query(TABLE, new String[]{"uid", "roomId", "chatTime"},
                "uid = ? AND roomId = ?", new String[]{String.valueOf(uid), String.valueOf(roomId)},
                null, null, null);
        try {
            // No match gives null; the key means there is never more than one match.
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserChatInRoom row = new UserChatInRoom();
            row.uid = cursor.getLong(0);
            row.roomId = cursor.getLong(1);
            row.chatTime = cursor.getLong(2);
            return row;
        } finally {
            // Closes the cursor on both the empty and the filled path.
            cursor.close();
        }
    }

    /**
     * Inserts the row, or replaces the one of the same user and room.
     */
    public void save(UserChatInRoom row) {
        ContentValues values = new ContentValues();
        values.put("uid", row.uid);
        values.put("roomId", row.roomId);
        values.put("chatTime", row.chatTime);
        // On a key conflict the old row is replaced. Saving uid 5, room 9 twice leaves one row
        // with the second chatTime.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

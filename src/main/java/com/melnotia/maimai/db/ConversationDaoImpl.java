/*
 * Reads and writes Conversation rows with plain SQL through the Room database. Both queries list
 * their columns in a fixed order, and read() depends on that order by index. insert writes every
 * column, turning the last message into JSON with the shared Gson, and read turns it back. Each
 * query and the insert first reject calls on the main thread.
 */
package com.melnotia.maimai.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.Gson;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.im.LastChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * ConversationDao on the `conversation` table of AppDatabase; the last message is kept as JSON.
 */
public final class ConversationDaoImpl implements ConversationDao {
    private final RoomDatabase db;
    private final Gson gson = new Gson();

    public ConversationDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public Conversation findByGid(String gid) {
        // Room throws here on the main thread, since AppDatabase's builder does not allow
        // main-thread queries.
        db.assertNotMainThread();
        try (Cursor c = db.query("SELECT `uid`,`type`,`gid`,`name`,`unread`,`logo`,`last` FROM `conversation` WHERE `gid` = ?",
                new Object[]{gid})) {
            // gid is the primary key, so at most one row matches; no row gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            return read(c);
        }
    }

    @Override
    public List<Conversation> loadAll(long uid) {
        db.assertNotMainThread();
        List<Conversation> list = new ArrayList<>();
        try (Cursor c = db.query("SELECT `uid`,`type`,`gid`,`name`,`unread`,`logo`,`last` FROM `conversation` WHERE `uid` = ?",
                new Object[]{uid})) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    private Conversation read(Cursor c) {
        Conversation conversation = new Conversation();
        // Indexes 0 to 6 follow the SELECT column list (uid, type, gid, name, unread, logo, last);
        // changing only one of the two orders reads the wrong columns.
        conversation.uid = c.getLong(0);
        conversation.type = c.getString(1);
        conversation.gid = c.getString(2);
        conversation.name = c.getString(3);
        conversation.unread = c.getInt(4);
        conversation.logo = c.getString(5);
        // A NULL column stays null rather than going to Gson.
        conversation.last = c.isNull(6) ? null : gson.fromJson(c.getString(6), LastChatMessage.class);
        return conversation;
    }

    @Override
    public Conversation getByGid(String gid) {
        return findByGid(gid);
    }

    @Override
    public void insert(Conversation conversation) {
        db.assertNotMainThread();
        ContentValues values = new ContentValues();
        values.put("uid", conversation.uid);
        values.put("type", conversation.type);
        values.put("gid", conversation.gid);
        values.put("name", conversation.name);
        values.put("unread", conversation.unread);
        values.put("logo", conversation.logo);
        values.put("last", conversation.last == null ? null : gson.toJson(conversation.last));
        SupportSQLiteDatabase writable = db.getOpenHelper().getWritableDatabase();
        // CONFLICT_REPLACE removes an existing row with the same gid and inserts this one, so
        // inserting again updates the conversation.
        writable.insert("conversation", SQLiteDatabase.CONFLICT_REPLACE, values);
    }
}

/*
 * Supplies the conversation table's schema, change tracking and dao for AppDatabase. Room calls
 * the two create methods when it sets up the database. The schema text must match the columns
 * ConversationDaoImpl selects and inserts.
 */
package com.melnotia.maimai.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The implementation of AppDatabase that Room's builder instantiates: creates the `conversation`
 * table ConversationDaoImpl reads and writes, and hands out one ConversationDaoImpl.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Raising this makes OneTableOpenHelper drop the conversation table and create it again,
     * losing the stored conversations.
     */
    private static final int VERSION = 1;
    private volatile ConversationDao conversationDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        return OneTableOpenHelper.create(config, VERSION, "conversation",
                "CREATE TABLE IF NOT EXISTS `conversation` (`gid` TEXT NOT NULL, `uid` INTEGER NOT NULL, `type` TEXT, `name` TEXT, `unread` INTEGER NOT NULL, `logo` TEXT, `last` TEXT, PRIMARY KEY(`gid`))");
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Names the table whose writes Room reports to observers.
        return new InvalidationTracker(this, "conversation");
    }

    @Override
    public void clearAllTables() {
        // Empties the table but keeps its schema.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `conversation`");
    }

    @Override
    public ConversationDao conversationDao() {
        // The check is repeated with the volatile field, so one dao is built per database even
        // with callers on several threads.
        if (conversationDao == null) {
            synchronized (this) {
                if (conversationDao == null) {
                    conversationDao = new ConversationDaoImpl(this);
                }
            }
        }
        return conversationDao;
    }
}

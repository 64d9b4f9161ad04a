/*
 * Supplies what AppLogDatabase leaves abstract. It provides an open helper that creates or drops
 * log_item, an invalidation tracker that watches that table, a clearAllTables that empties it, and
 * a LogDao_Impl created on first use. Room calls createOpenHelper and createInvalidationTracker
 * while it builds the database; after that, logDao() returns the same DAO each time.
 */
package com.melnotia.maimai.log;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The implementation Room looks up for AppLogDatabase (written by hand: the build runs no Room
 * annotation processor). Schema version 1: the one table log_item.
 */
public final class AppLogDatabase_Impl extends AppLogDatabase {

    /**
     * The columns mirror LogItem's fields: the three String fields may be NULL, and the primitive
     * fields are NOT NULL.
     */
    static final String CREATE_LOG_ITEM = "CREATE TABLE IF NOT EXISTS `log_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`time` INTEGER NOT NULL, `type` TEXT, `traceId` INTEGER NOT NULL, `uri` TEXT, `httpCode` INTEGER NOT NULL, "
            + "`resultCode` INTEGER NOT NULL, `text` TEXT)";
    /**
     * The same string is passed as both identity hashes. RoomOpenHelper records it when the
     * database is created and compares it with the stored value on every open.
     */
    private static final String SCHEMA_HASH = "app_log_db_v1_log_item";

    private volatile LogDao logDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 here must match the version in AppLogDatabase's @Database annotation.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_LOG_ITEM);
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `log_item`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The tracker works through mDatabase, so mDatabase is set before the tracker is
                // initialized.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Always reports the schema as valid, so an existing table is accepted without
                // comparing its columns.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, SCHEMA_HASH, SCHEMA_HASH))
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "log_item");
    }

    @Override
    public void clearAllTables() {
        // Room throws if this runs on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            // The whole table is deleted in one transaction. AUTOINCREMENT keeps its counter, so
            // ids after a clear continue from the highest id used before.
            db.execSQL("DELETE FROM `log_item`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public LogDao logDao() {
        // Double-checked on this instance; the volatile field makes the finished DAO visible to
        // other threads.
        if (logDao == null) {
            synchronized (this) {
                if (logDao == null) {
                    logDao = new LogDao_Impl(this);
                }
            }
        }
        return logDao;
    }
}

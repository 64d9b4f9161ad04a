/*
 * Implements LogDao with Room's statement helpers on the shared RoomDatabase. The constructor
 * prepares three statements: an insert adapter that binds every LogItem field, a delete-by-id
 * adapter and a shared delete-all statement. Each write runs in its own transaction on the calling
 * thread, and getAll maps cursor rows back to LogItem objects by column name. Every method blocks
 * until the database work is done.
 */
package com.melnotia.maimai.log;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * LogDao on the log_item table (written by hand, as Room would generate it).
 */
public final class LogDao_Impl implements LogDao {

    private final RoomDatabase db;
    private final EntityInsertionAdapter<LogItem> insertion;
    private final EntityDeletionOrUpdateAdapter<LogItem> deletion;
    private final SharedSQLiteStatement deleteEverything;

    public LogDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertion = new EntityInsertionAdapter<LogItem>(db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0, the default for a new LogItem, into NULL, so
                // SQLite assigns the next id. A nonzero id is stored as given, and if that id
                // already exists the plain INSERT fails with a constraint error.
                return "INSERT INTO `log_item` (`id`,`time`,`type`,`traceId`,`uri`,`httpCode`,`resultCode`,`text`) "
                        + "VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, LogItem item) {
                // The positions follow the column list: 1 is id and 8 is text.
                stmt.bindLong(1, item.id);
                stmt.bindLong(2, item.time);
                bindText(stmt, 3, item.type);
                stmt.bindLong(4, item.traceId);
                bindText(stmt, 5, item.uri);
                stmt.bindLong(6, item.httpCode);
                stmt.bindLong(7, item.resultCode);
                bindText(stmt, 8, item.text);
            }
        };
        this.deletion = new EntityDeletionOrUpdateAdapter<LogItem>(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `log_item` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, LogItem item) {
                // Only the id is bound, so the item's other fields are ignored, and an item whose
                // id is 0 matches no row.
                stmt.bindLong(1, item.id);
            }
        };
        this.deleteEverything = new SharedSQLiteStatement(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM log_item";
            }
        };
    }

    /**
     * SQLite's bindString rejects null, so a null String has to be bound with bindNull.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertAll(LogItem... items) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Inserts each item in turn; an empty array writes nothing. The generated ids are not
            // copied back, so the passed items keep id 0.
            insertion.insert(items);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<LogItem> getAll() {
        // A pooled query with no arguments; it is returned to the pool in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM log_item ORDER BY id ASC", 0);
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query, null);
        try {
            // Indexes are looked up by name once, so the table's column order does not matter; a
            // missing column throws.
            int id = cursor.getColumnIndexOrThrow("id");
            int time = cursor.getColumnIndexOrThrow("time");
            int type = cursor.getColumnIndexOrThrow("type");
            int traceId = cursor.getColumnIndexOrThrow("traceId");
            int uri = cursor.getColumnIndexOrThrow("uri");
            int httpCode = cursor.getColumnIndexOrThrow("httpCode");
            int resultCode = cursor.getColumnIndexOrThrow("resultCode");
            int text = cursor.getColumnIndexOrThrow("text");
            // The list is sized to the row count, for example a capacity of 5 for 5 rows.
            List<LogItem> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LogItem item = new LogItem();
                item.id = cursor.getLong(id);
                item.time = cursor.getLong(time);
                // The isNull checks keep an SQL NULL as a Java null in the String fields.
                item.type = cursor.isNull(type) ? null : cursor.getString(type);
                item.traceId = cursor.getLong(traceId);
                item.uri = cursor.isNull(uri) ? null : cursor.getString(uri);
                item.httpCode = cursor.getInt(httpCode);
                item.resultCode = cursor.getInt(resultCode);
                item.text = cursor.isNull(text) ? null : cursor.getString(text);
                result.add(item);
            }
            return result;
        } finally {
            // The cursor is closed and the query released even if mapping throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteAll(LogItem... items) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Runs the delete once per item; an id with no row deletes nothing and raises no
            // error.
            deletion.handleMultiple(items);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteLogItems() {
        db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released after it ends, so
        // it goes back to the pool even when the delete fails.
        SupportSQLiteStatement stmt = deleteEverything.acquire();
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteEverything.release(stmt);
        }
    }
}

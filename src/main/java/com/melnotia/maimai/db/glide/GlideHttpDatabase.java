/*
 * Keeps one row per downloaded image url in a plain SQLiteOpenHelper database, shared through a
 * lazily created singleton. The inner dao is non-static, so it writes through the enclosing
 * helper's connection.
 */
package com.melnotia.maimai.db.glide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The records of images downloaded for Glide over HTTP (url, local file, time). Clearing the cache
 * in the settings clears them too.
 */
public class GlideHttpDatabase extends SQLiteOpenHelper {

    private static final String NAME = "glide_http.db";
    private static final String TABLE = "glide_download";

    private static volatile GlideHttpDatabase instance;

    private final GlideDownloadDao glideDownloadDao = new GlideDownloadDao();

    private GlideHttpDatabase(Context context) {
        // Version 1; a higher version runs onUpgrade, which drops the records and recreates the
        // table.
        super(context, NAME, null, 1);
    }

    public static GlideHttpDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (GlideHttpDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding on to an activity.
                    instance = new GlideHttpDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so each url has at most one record.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, path TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public GlideDownloadDao glideDownloadDao() {
        return glideDownloadDao;
    }

    public class GlideDownloadDao {

        /**
         * Deletes every download record.
         */
        public void clearAll() {
            // A null where clause and null arguments delete every row; the table and its schema
            // stay.
            getWritableDatabase().delete(TABLE, null, null);
        }
    }
}

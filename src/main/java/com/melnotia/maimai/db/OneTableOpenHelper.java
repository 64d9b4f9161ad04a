package com.melnotia.maimai.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The open helper of the hand-written Room databases that hold one table: creates it with
 * createSql, and on a new version drops it and creates it again.
 */
public final class OneTableOpenHelper {
    private OneTableOpenHelper() {
    }

    public static SupportSQLiteOpenHelper create(DatabaseConfiguration config, int version, String table, String createSql) {
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(version) {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        db.execSQL(createSql);
                    }

                    @Override
                    public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                        db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                        onCreate(db);
                    }
                })
                .build());
    }
}

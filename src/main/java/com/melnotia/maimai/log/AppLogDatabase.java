/*
 * The Room database of LogItem rows in the log_item table. getInstance builds it once per process,
 * using double-checked locking on the class, and logDao() hands out the DAO.
 */
package com.melnotia.maimai.log;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's log database (file "app_log.db"), one instance per process.
 */
@Database(entities = {LogItem.class}, version = 1, exportSchema = false)
public abstract class AppLogDatabase extends RoomDatabase {

    private static final String DB_NAME = "app_log.db";
    private static volatile AppLogDatabase instance;

    public abstract LogDao logDao();

    public static AppLogDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLogDatabase.class) {
                if (instance == null) {
                    // The application context keeps the database from holding on to an activity.
                    // On a version change with no migration, Room drops and recreates the tables,
                    // so stored logs are lost instead of the open failing.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppLogDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}

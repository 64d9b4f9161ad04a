package com.melnotia.maimai.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's general database; holds the chat conversations. Room's annotation processor is not
 * part of the build; AppDatabase_Impl is the hand-written implementation Room's builder looks up.
 */
public abstract class AppDatabase extends RoomDatabase {
    private static final String DB_NAME = "app.db";
    private static volatile AppDatabase sInstance;

    public static AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return sInstance;
    }

    public abstract ConversationDao conversationDao();
}

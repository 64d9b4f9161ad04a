package com.melnotia.maimai.db.gift;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melnotia.maimai.net.model.Gift;

/**
 * The gift cache database: one table, `gift`, read and written by GiftDaoImpl. Room's
 * annotation processor is not part of the build; GiftDatabase_Impl is the hand-written
 * implementation Room's builder looks up.
 */
@Database(entities = {Gift.class}, version = 1, exportSchema = false)
public abstract class GiftDatabase extends RoomDatabase {
    private static final String DB_NAME = "gift.db";
    private static volatile GiftDatabase sInstance;

    public static GiftDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GiftDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), GiftDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return sInstance;
    }

    public abstract GiftDao giftDao();
}

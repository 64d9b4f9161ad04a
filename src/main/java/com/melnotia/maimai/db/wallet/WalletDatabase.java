package com.melnotia.maimai.db.wallet;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The purchase-record database: one table, wallet_table, read and written by WalletDaoImpl.
 * Room's annotation processor is not part of the build; WalletDatabase_Impl is the hand-written
 * implementation Room's builder looks up.
 */
@Database(entities = {WalletBean.class}, version = 1, exportSchema = false)
public abstract class WalletDatabase extends RoomDatabase {
    private static final String DB_NAME = "wallet.db";
    private static volatile WalletDatabase sInstance;

    public static WalletDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WalletDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), WalletDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return sInstance;
    }

    public abstract WalletDao getWalletDao();
}

/*
 * Supplies the parts of WalletDatabase that Room's builder needs: the open helper that creates
 * wallet_table, an invalidation tracker for that one table, and a lazily built WalletDaoImpl.
 * clearAllTables goes through the same lazy DAO getter.
 */
package com.melnotia.maimai.db.wallet;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melnotia.maimai.db.OneTableOpenHelper;

/**
 * The implementation of WalletDatabase that Room's builder instantiates: creates wallet_table
 * in the column order WalletDaoImpl binds, and hands out one WalletDaoImpl.
 */
public final class WalletDatabase_Impl extends WalletDatabase {
    private static final int VERSION = 1;
    private volatile WalletDao walletDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // The column order follows WalletBean's fields. Primitive fields are NOT NULL and String
        // fields are nullable TEXT.
        return OneTableOpenHelper.create(config, VERSION, "wallet_table",
                "CREATE TABLE IF NOT EXISTS `wallet_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `amount` INTEGER NOT NULL, `unit` TEXT, `payMethod` TEXT, `chId` TEXT, `prodId` INTEGER NOT NULL, `item` TEXT, `sku` TEXT, `orderId` TEXT, `purchaseData` TEXT, `signature` TEXT, `purchaseToken` TEXT)");
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Room observers are told only about wallet_table, the one table here.
        return new InvalidationTracker(this, "wallet_table");
    }

    @Override
    public void clearAllTables() {
        // Empties the table through the DAO's deleteAll.
        getWalletDao().deleteAll();
    }

    @Override
    public WalletDao getWalletDao() {
        if (walletDao == null) {
            // Locks on this database so that concurrent callers get one DAO instance. walletDao is
            // volatile for the unlocked check.
            synchronized (this) {
                if (walletDao == null) {
                    walletDao = new WalletDaoImpl(this);
                }
            }
        }
        return walletDao;
    }
}

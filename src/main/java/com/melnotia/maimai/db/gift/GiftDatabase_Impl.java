/*
 * Supplies the gift table's schema, change tracking and dao for GiftDatabase. The table is keyed
 * on gid, and its columns must stay in step with what GiftDaoImpl binds and reads. A version
 * change drops the table and recreates it through OneTableOpenHelper.
 */
package com.melnotia.maimai.db.gift;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melnotia.maimai.db.OneTableOpenHelper;

/**
 * The implementation of GiftDatabase that Room's builder instantiates: creates the `gift` table
 * in the column order GiftDaoImpl binds, and hands out one GiftDaoImpl.
 */
public final class GiftDatabase_Impl extends GiftDatabase {
    /**
     * Raising this empties the gift cache, because the open helper drops the table and creates it
     * again.
     */
    private static final int VERSION = 1;
    private volatile GiftDao giftDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // `order` is backquoted because ORDER is an SQL keyword.
        return OneTableOpenHelper.create(config, VERSION, "gift",
                "CREATE TABLE IF NOT EXISTS `gift` (`gid` INTEGER NOT NULL, `giftName` TEXT, `gUrl` TEXT, `bUrl` TEXT, `dUrl` TEXT, `tUrl` TEXT, `money` INTEGER NOT NULL, `order` INTEGER NOT NULL, `type` INTEGER NOT NULL, `pos` INTEGER NOT NULL, `lastUpdateMillis` INTEGER NOT NULL, `icon` TEXT, `clickType` INTEGER NOT NULL, `toUrl` TEXT, `coverImg` TEXT, `magicUrl` TEXT, `tabBgImg` TEXT, `tabText` TEXT, `tabStyle` INTEGER NOT NULL, PRIMARY KEY(`gid`))");
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "gift");
    }

    @Override
    public void clearAllTables() {
        // Goes through the dao's deleteAll instead of raw SQL.
        giftDao().deleteAll();
    }

    @Override
    public GiftDao giftDao() {
        // The dao is built once per database under the instance lock; the volatile field makes the
        // finished dao visible to other threads.
        if (giftDao == null) {
            synchronized (this) {
                if (giftDao == null) {
                    giftDao = new GiftDaoImpl(this);
                }
            }
        }
        return giftDao;
    }
}

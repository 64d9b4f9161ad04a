/*
 * Stores Gift objects in a Room-managed SQLite table named gift and reads them back. The
 * constructor builds three statement helpers once: an insert-or-replace over nineteen columns, a
 * delete keyed on gid, and a delete of every row. Each write method runs its helper inside a
 * transaction on the shared RoomDatabase. The two read methods run a SELECT through DBUtil, look
 * up each column's cursor index by name, then copy every row into a new Gift through its setters.
 * Every method blocks the calling thread and first asserts it is not inside a suspending
 * transaction.
 */
package com.melnotia.maimai.db.gift;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melnotia.maimai.net.model.Gift;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the database handle and the three statement helpers, all fixed at construction and
 * reused by every call, so one instance can serve repeated operations.
 */
public final class GiftDaoImpl implements GiftDao {
    /**
     * Shared by the adapters built below and by every method, which uses it for transactions, the
     * suspending-transaction check and queries.
     */
    private final RoomDatabase __db;

    /**
     * Because the statement is INSERT OR REPLACE, a Gift that breaks a unique constraint replaces
     * the conflicting stored row instead of making the insert fail.
     */
    private final EntityInsertionAdapter<Gift> __insertionAdapterOfGift;

    /**
     * Its bind step supplies only gid, so a delete matches rows by gid alone and ignores every
     * other field of the Gift passed in.
     */
    private final EntityDeletionOrUpdateAdapter<Gift> __deletionAdapterOfGift;

    /**
     * Lets deleteAll reuse one compiled statement: it is taken with acquire and must be handed
     * back with release after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public GiftDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGift = new EntityInsertionAdapter<Gift>(__db) {
            @Override
            public String createQuery() {
                // Each column's place in this list fixes its placeholder number in bind below; for
                // example tabStyle is nineteenth, so it is bound at 19. Adding or reordering a
                // column means changing both places together. `order` is quoted because ORDER is
                // an SQL keyword.
                return "INSERT OR REPLACE INTO `gift` (`gid`,`giftName`,`gUrl`,`bUrl`,`dUrl`,`tUrl`,`money`,`order`,`type`,`pos`,`lastUpdateMillis`,`icon`,`clickType`,`toUrl`,`coverImg`,`magicUrl`,`tabBgImg`,`tabText`,`tabStyle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Gift value) {
                // gid is bound first as a 64-bit integer and, read with getLong and passed to
                // bindLong, is never treated as null here.
                stmt.bindLong(1, value.getGid());
                // bindString does not accept null, so each string field is checked first and
                // bindNull stores SQL NULL instead; the read methods get that null back from
                // getString.
                if (value.getGiftName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGiftName());
                }
                if (value.getGUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getGUrl());
                }
                if (value.getBUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBUrl());
                }
                if (value.getDUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDUrl());
                }
                if (value.getTUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTUrl());
                }
                // The numeric fields skip the null check and go to bindLong directly; positions 7
                // to 11 follow the column list order money, order, type, pos, lastUpdateMillis.
                stmt.bindLong(7, value.getMoney());
                stmt.bindLong(8, value.getOrder());
                stmt.bindLong(9, value.getType());
                stmt.bindLong(10, value.getPos());
                stmt.bindLong(11, value.getLastUpdateMillis());
                if (value.getIcon() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getIcon());
                }
                stmt.bindLong(13, value.getClickType());
                if (value.getToUrl() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getToUrl());
                }
                if (value.getCoverImg() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getCoverImg());
                }
                if (value.getMagicUrl() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getMagicUrl());
                }
                if (value.getTabBgImg() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getTabBgImg());
                }
                if (value.getTabText() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getTabText());
                }
                // Binding the nineteenth placeholder completes the row; a placeholder left unbound
                // would hold NULL instead of a value.
                stmt.bindLong(19, value.getTabStyle());
            }
        };
        this.__deletionAdapterOfGift = new EntityDeletionOrUpdateAdapter<Gift>(__db) {
            @Override
            public String createQuery() {
                // Matches on gid only, so deleting a Gift whose gid is not stored changes nothing
                // and raises no error.
                return "DELETE FROM `gift` WHERE `gid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Gift value) {
                stmt.bindLong(1, value.getGid());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so one execution removes every row in the table.
                final String _query = "DELETE FROM gift";
                return _query;
            }
        };
    }

    @Override
    public void insert(final Gift... gifts) {
        // Stops this blocking call from running inside a coroutine-based Room transaction, which
        // this method cannot take part in.
        __db.assertNotSuspendingTransaction();
        // The transaction makes a multi-gift insert all or nothing: for insert(a, b) where b
        // fails, the exception skips setTransactionSuccessful and endTransaction rolls back a as
        // well.
        __db.beginTransaction();
        try {
            // Binds and runs the statement once per element in argument order; an empty argument
            // list runs nothing and commits an empty transaction.
            __insertionAdapterOfGift.insert(gifts);
            __db.setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction always ends, committing only when
            // setTransactionSuccessful was reached and rolling back otherwise.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final Gift... gifts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the keyed delete once per Gift and sums the affected rows, but that count is
            // dropped here, so a caller cannot tell how many rows went away.
            __deletionAdapterOfGift.handleMultiple(gifts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction opens and handed back in finally
        // after it closes, so it stays available to later calls even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of removed rows that this returns is not used; deleting from an empty
            // table succeeds with no effect.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<Gift> findByGid(final long gid2) {
        final String _sql = "SELECT * FROM gift WHERE gid = ?";
        // Takes a query object from Room's pool with one argument slot; the gid is bound to slot 1
        // next, and the object goes back to the pool in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, gid2);
        __db.assertNotSuspendingTransaction();
        // The false argument leaves the cursor unbuffered, and null means no cancellation signal,
        // so the query runs to completion on this thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up once by name before the loop instead of per row;
            // getColumnIndexOrThrow throws IllegalArgumentException if the result set lacks the
            // column, such as when the table has no tabStyle.
            final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
            final int _cursorIndexOfGiftName = CursorUtil.getColumnIndexOrThrow(_cursor, "giftName");
            final int _cursorIndexOfGUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gUrl");
            final int _cursorIndexOfBUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bUrl");
            final int _cursorIndexOfDUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dUrl");
            final int _cursorIndexOfTUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tUrl");
            final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfPos = CursorUtil.getColumnIndexOrThrow(_cursor, "pos");
            final int _cursorIndexOfLastUpdateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateMillis");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfClickType = CursorUtil.getColumnIndexOrThrow(_cursor, "clickType");
            final int _cursorIndexOfToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "toUrl");
            final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
            final int _cursorIndexOfMagicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "magicUrl");
            final int _cursorIndexOfTabBgImg = CursorUtil.getColumnIndexOrThrow(_cursor, "tabBgImg");
            final int _cursorIndexOfTabText = CursorUtil.getColumnIndexOrThrow(_cursor, "tabText");
            final int _cursorIndexOfTabStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "tabStyle");
            // Sized from the cursor's row count so the list does not grow while rows are added.
            final List<Gift> _result = new ArrayList<Gift>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Gift _item;
                // A fresh Gift is built per row and filled only through setters, so the row is
                // copied field by field with no shared object between elements.
                _item = new Gift();
                final long _tmpGid;
                _tmpGid = _cursor.getLong(_cursorIndexOfGid);
                _item.setGid(_tmpGid);
                final String _tmpGiftName;
                // Yields null for a stored SQL NULL, so a string that was bound with bindNull
                // comes back as null.
                _tmpGiftName = _cursor.getString(_cursorIndexOfGiftName);
                _item.setGiftName(_tmpGiftName);
                final String _tmpGUrl;
                _tmpGUrl = _cursor.getString(_cursorIndexOfGUrl);
                _item.setGUrl(_tmpGUrl);
                final String _tmpBUrl;
                _tmpBUrl = _cursor.getString(_cursorIndexOfBUrl);
                _item.setBUrl(_tmpBUrl);
                final String _tmpDUrl;
                _tmpDUrl = _cursor.getString(_cursorIndexOfDUrl);
                _item.setDUrl(_tmpDUrl);
                final String _tmpTUrl;
                _tmpTUrl = _cursor.getString(_cursorIndexOfTUrl);
                _item.setTUrl(_tmpTUrl);
                final int _tmpMoney;
                _tmpMoney = _cursor.getInt(_cursorIndexOfMoney);
                _item.setMoney(_tmpMoney);
                final int _tmpOrder;
                _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                _item.setOrder(_tmpOrder);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final int _tmpPos;
                _tmpPos = _cursor.getInt(_cursorIndexOfPos);
                _item.setPos(_tmpPos);
                final long _tmpLastUpdateMillis;
                // Read with getLong like gid, matching how it was written with bindLong, so the
                // full stored value comes back.
                _tmpLastUpdateMillis = _cursor.getLong(_cursorIndexOfLastUpdateMillis);
                _item.setLastUpdateMillis(_tmpLastUpdateMillis);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final int _tmpClickType;
                _tmpClickType = _cursor.getInt(_cursorIndexOfClickType);
                _item.setClickType(_tmpClickType);
                final String _tmpToUrl;
                _tmpToUrl = _cursor.getString(_cursorIndexOfToUrl);
                _item.setToUrl(_tmpToUrl);
                final String _tmpCoverImg;
                _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
                _item.setCoverImg(_tmpCoverImg);
                final String _tmpMagicUrl;
                _tmpMagicUrl = _cursor.getString(_cursorIndexOfMagicUrl);
                _item.setMagicUrl(_tmpMagicUrl);
                final String _tmpTabBgImg;
                _tmpTabBgImg = _cursor.getString(_cursorIndexOfTabBgImg);
                _item.setTabBgImg(_tmpTabBgImg);
                final String _tmpTabText;
                _tmpTabText = _cursor.getString(_cursorIndexOfTabText);
                _item.setTabText(_tmpTabText);
                final int _tmpTabStyle;
                // Each numeric column is read with getInt, while gid and lastUpdateMillis use
                // getLong.
                _tmpTabStyle = _cursor.getInt(_cursorIndexOfTabStyle);
                _item.setTabStyle(_tmpTabStyle);
                // Rows are added in cursor order; with no ORDER BY in the query, SQLite fixes no
                // particular order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both cleanups sit in finally so the cursor closes and the query object returns to
            // the pool even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Gift> getAll() {
        final String _sql = "SELECT * FROM gift";
        // Zero argument slots, since this SQL has no placeholders to bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
            final int _cursorIndexOfGiftName = CursorUtil.getColumnIndexOrThrow(_cursor, "giftName");
            final int _cursorIndexOfGUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gUrl");
            final int _cursorIndexOfBUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bUrl");
            final int _cursorIndexOfDUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dUrl");
            final int _cursorIndexOfTUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tUrl");
            final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfPos = CursorUtil.getColumnIndexOrThrow(_cursor, "pos");
            final int _cursorIndexOfLastUpdateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateMillis");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfClickType = CursorUtil.getColumnIndexOrThrow(_cursor, "clickType");
            final int _cursorIndexOfToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "toUrl");
            final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
            final int _cursorIndexOfMagicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "magicUrl");
            final int _cursorIndexOfTabBgImg = CursorUtil.getColumnIndexOrThrow(_cursor, "tabBgImg");
            final int _cursorIndexOfTabText = CursorUtil.getColumnIndexOrThrow(_cursor, "tabText");
            final int _cursorIndexOfTabStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "tabStyle");
            // Sized from the total row count, which is every row in the table here.
            final List<Gift> _result = new ArrayList<Gift>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Gift _item;
                _item = new Gift();
                final long _tmpGid;
                _tmpGid = _cursor.getLong(_cursorIndexOfGid);
                _item.setGid(_tmpGid);
                final String _tmpGiftName;
                _tmpGiftName = _cursor.getString(_cursorIndexOfGiftName);
                _item.setGiftName(_tmpGiftName);
                final String _tmpGUrl;
                _tmpGUrl = _cursor.getString(_cursorIndexOfGUrl);
                _item.setGUrl(_tmpGUrl);
                final String _tmpBUrl;
                _tmpBUrl = _cursor.getString(_cursorIndexOfBUrl);
                _item.setBUrl(_tmpBUrl);
                final String _tmpDUrl;
                _tmpDUrl = _cursor.getString(_cursorIndexOfDUrl);
                _item.setDUrl(_tmpDUrl);
                final String _tmpTUrl;
                _tmpTUrl = _cursor.getString(_cursorIndexOfTUrl);
                _item.setTUrl(_tmpTUrl);
                final int _tmpMoney;
                _tmpMoney = _cursor.getInt(_cursorIndexOfMoney);
                _item.setMoney(_tmpMoney);
                final int _tmpOrder;
                _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                _item.setOrder(_tmpOrder);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final int _tmpPos;
                _tmpPos = _cursor.getInt(_cursorIndexOfPos);
                _item.setPos(_tmpPos);
                final long _tmpLastUpdateMillis;
                _tmpLastUpdateMillis = _cursor.getLong(_cursorIndexOfLastUpdateMillis);
                _item.setLastUpdateMillis(_tmpLastUpdateMillis);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final int _tmpClickType;
                _tmpClickType = _cursor.getInt(_cursorIndexOfClickType);
                _item.setClickType(_tmpClickType);
                final String _tmpToUrl;
                _tmpToUrl = _cursor.getString(_cursorIndexOfToUrl);
                _item.setToUrl(_tmpToUrl);
                final String _tmpCoverImg;
                _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
                _item.setCoverImg(_tmpCoverImg);
                final String _tmpMagicUrl;
                _tmpMagicUrl = _cursor.getString(_cursorIndexOfMagicUrl);
                _item.setMagicUrl(_tmpMagicUrl);
                final String _tmpTabBgImg;
                _tmpTabBgImg = _cursor.getString(_cursorIndexOfTabBgImg);
                _item.setTabBgImg(_tmpTabBgImg);
                final String _tmpTabText;
                _tmpTabText = _cursor.getString(_cursorIndexOfTabText);
                _item.setTabText(_tmpTabText);
                final int _tmpTabStyle;
                _tmpTabStyle = _cursor.getInt(_cursorIndexOfTabStyle);
                _item.setTabStyle(_tmpTabStyle);
                // No ORDER BY is given, so callers that need a fixed order must sort the returned
                // list, for example by the order or pos fields.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the pooled query mirrors findByGid and frees the
            // cursor's resources before the query can be reused.
            _cursor.close();
            _statement.release();
        }
    }
}

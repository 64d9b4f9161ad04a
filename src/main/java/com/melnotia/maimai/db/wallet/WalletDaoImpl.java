/*
 * Stores, changes, removes and reads WalletBean rows of wallet_table through a RoomDatabase. The
 * constructor builds an insertion adapter, separate delete and update adapters and two shared
 * statements, each pairing SQL with a routine that binds bean fields to parameters. Every write
 * asserts there is no suspending transaction, begins a transaction, marks it successful only after
 * the SQL runs, and ends it in finally, so a thrown error rolls the whole call back. findByUid
 * reads rows through a cursor and rebuilds beans, newest id first.
 */
package com.melnotia.maimai.db.wallet;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WalletDaoImpl implements WalletDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<WalletBean> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<WalletBean> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<WalletBean> updateAdapter;

  private final SharedSQLiteStatement deleteByUidStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public WalletDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<WalletBean>(database) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a bean without an id is written with no id value,
        // while any other id is written as given. OR ABORT makes a conflicting row throw, and
        // because insert wraps the batch in one transaction, a conflict on any bean leaves none of
        // the batch stored.
        return "INSERT OR ABORT INTO `wallet_table` (`id`,`uid`,`amount`,`unit`,`payMethod`,`chId`,`prodId`,`item`,`sku`,`orderId`,`purchaseData`,`signature`,`purchaseToken`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WalletBean entity) {
        // Parameters 1 to 13 match the column list in createQuery one for one; changing the order
        // on one side only would put values in the wrong columns. Each nullable string is checked
        // first so a null field is stored as SQL NULL.
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.uid);
        stmt.bindLong(3, entity.amount);
        if (entity.unit == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.unit);
        }
        if (entity.payMethod == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.payMethod);
        }
        if (entity.chId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.chId);
        }
        stmt.bindLong(7, entity.prodId);
        if (entity.item == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.item);
        }
        if (entity.sku == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.sku);
        }
        if (entity.orderId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.orderId);
        }
        if (entity.purchaseData == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.purchaseData);
        }
        if (entity.signature == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.signature);
        }
        if (entity.purchaseToken == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.purchaseToken);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<WalletBean>(database) {
      @Override
      public String createQuery() {
        // Only id picks the row; every other field of the bean is ignored, and a bean whose id
        // matches no row deletes nothing.
        return "DELETE FROM `wallet_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WalletBean entity) {
        stmt.bindLong(1, entity.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<WalletBean>(database) {
      @Override
      public String createQuery() {
        // SET writes every column, id included, while WHERE finds the row by the same id, so the
        // id never changes and the other columns all take the bean's current values.
        return "UPDATE OR ABORT `wallet_table` SET `id` = ?,`uid` = ?,`amount` = ?,`unit` = ?,`payMethod` = ?,`chId` = ?,`prodId` = ?,`item` = ?,`sku` = ?,`orderId` = ?,`purchaseData` = ?,`signature` = ?,`purchaseToken` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WalletBean entity) {
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.uid);
        stmt.bindLong(3, entity.amount);
        if (entity.unit == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.unit);
        }
        if (entity.payMethod == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.payMethod);
        }
        if (entity.chId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.chId);
        }
        stmt.bindLong(7, entity.prodId);
        if (entity.item == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.item);
        }
        if (entity.sku == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.sku);
        }
        if (entity.orderId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.orderId);
        }
        if (entity.purchaseData == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.purchaseData);
        }
        if (entity.signature == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.signature);
        }
        if (entity.purchaseToken == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.purchaseToken);
        }
        // Parameter 14 feeds the WHERE clause; it must be the same id as parameter 1 so the
        // matched row keeps its key.
        stmt.bindLong(14, entity.id);
      }
    };
    this.deleteByUidStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Both conditions must hold. A null orderId is bound as NULL, and orderId = NULL is never
        // true in SQL, so such a call removes nothing.
        final String query = "DELETE FROM wallet_table where uid = ? And orderId= ?";
        return query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause, so rows of every uid are removed.
        final String query = "DELETE FROM wallet_table";
        return query;
      }
    };
  }

  @Override
  public void insert(final WalletBean... walletBeans) {
    // Room forbids this blocking call while a suspending transaction is active; the check throws
    // before any SQL runs.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(walletBeans);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final WalletBean... walletBeans) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple returns how many rows were deleted, but the count is dropped here because
      // delete returns void.
      deleteAdapter.handleMultiple(walletBeans);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int update(final WalletBean... walletBeans) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      int _result = 0;
      // The count is the number of rows changed across all beans. For example, with three beans of
      // which two ids exist in the table, the result is 2.
      _result += updateAdapter.handleMultiple(walletBeans);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByUidAndOrderId(final long uid, final String orderId) {
    database.assertNotSuspendingTransaction();
    // The shared statement is reused between calls, so it is bound fresh each time and released in
    // finally, after endTransaction, even when execution throws.
    final SupportSQLiteStatement _stmt = deleteByUidStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (orderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByUidStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // No parameters to bind; the same shared statement is run as is.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<WalletBean> findByUid(final long uid) {
    // Only rows of one uid, ordered by descending id, so the most recently inserted row comes
    // first when ids are assigned in rising order.
    final String _sql = "SELECT * FROM wallet_table where uid = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name once before the loop, so the order of SELECT * does not
      // matter; a missing column throws here instead of reading wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfPayMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "payMethod");
      final int _cursorIndexOfChId = CursorUtil.getColumnIndexOrThrow(_cursor, "chId");
      final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseData");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      // The cursor's row count sizes the list up front; with no matching rows the loop never runs
      // and an empty list is returned, not null.
      final List<WalletBean> _result = new ArrayList<WalletBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WalletBean _item;
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final long _tmpAmount;
        _tmpAmount = _cursor.getLong(_cursorIndexOfAmount);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpPayMethod;
        _tmpPayMethod = _cursor.getString(_cursorIndexOfPayMethod);
        final String _tmpChId;
        _tmpChId = _cursor.getString(_cursorIndexOfChId);
        final long _tmpProdId;
        _tmpProdId = _cursor.getLong(_cursorIndexOfProdId);
        final String _tmpItem;
        _tmpItem = _cursor.getString(_cursorIndexOfItem);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        final String _tmpPurchaseData;
        _tmpPurchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        // The constructor takes every column but id, so id is read and assigned to the bean after
        // it is built.
        _item = new WalletBean(_tmpUid,_tmpAmount,_tmpUnit,_tmpPayMethod,_tmpChId,_tmpProdId,_tmpItem,_tmpSku,_tmpOrderId,_tmpPurchaseData,_tmpSignature,_tmpPurchaseToken);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}

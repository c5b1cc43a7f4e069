/*
 * Implements BleDao on a RoomDatabase against the ble table, whose columns are id, name, mac, rssi
 * and bleStatus. Each write runs in its own transaction, which commits only if the statement
 * returns without throwing. The delete and update statements are compiled once in the constructor
 * and shared through acquire and release. The two reads build a pooled RoomSQLiteQuery on each
 * call and map each row to a BleListItem, passing name, mac, rssi and bleStatus to its constructor
 * and then setting id directly.
 */
package com.fenvara.quartzlamp.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvara.quartzlamp.entity.BleListItem;

import java.util.ArrayList;
import java.util.List;

public final class BleDao_Impl implements BleDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBleListItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBindBle;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBindBleStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllBindBleStatus;

  public BleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind method fills the placeholders in column order: 1 id, 2 name, 3 mac, 4 rssi, 5
    // bleStatus. If the column list in createQuery changes, the bind indices must be renumbered to
    // match.
    this.__insertionAdapterOfBleListItem = new EntityInsertionAdapter<BleListItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL rather than a literal 0 when the item's id is 0. OR ABORT makes
        // a constraint clash throw, so insertBindBle ends its transaction without marking it
        // successful.
        return "INSERT OR ABORT INTO `ble`(`id`,`name`,`mac`,`rssi`,`bleStatus`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BleListItem value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.mac == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mac);
        }
        stmt.bindLong(4, value.rssi);
        stmt.bindLong(5, value.bleStatus);
      }
    };
    this.__preparedStmtOfDeleteBindBle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ble WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBindBleStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ble SET bleStatus = ? WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllBindBleStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose bleStatus is not already 1 are rewritten; afterwards every row holding
        // any other number holds 1.
        final String _query = "UPDATE ble SET bleStatus = 1 WHERE bleStatus != 1";
        return _query;
      }
    };
  }

  @Override
  public void insertBindBle(BleListItem bleListItem) {
    // setTransactionSuccessful is reached only if insert returns. If insert throws, endTransaction
    // in finally rolls the insert back and the exception passes to the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBleListItem.insert(bleListItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBindBle(String mac) {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so a throw cannot leave it held and the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBindBle.acquire();
    __db.beginTransaction();
    try {
      // A null MAC binds NULL, and mac = NULL is never true in SQL, so no rows are deleted. The
      // same holds for the status update and for the MAC lookup below, which then returns null.
      if (mac == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, mac);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBindBle.release(_stmt);
    }
  }

  @Override
  public void updateBindBleStatus(String mac, int bleStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBindBleStatus.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, bleStatus);
      if (mac == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, mac);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBindBleStatus.release(_stmt);
    }
  }

  @Override
  public void updateAllBindBleStatus() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllBindBleStatus.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllBindBleStatus.release(_stmt);
    }
  }

  @Override
  public List<BleListItem> selectBindBle() {
    // No transaction wraps this read, and the query has no placeholders, which is why 0 arguments
    // are passed to acquire.
    final String _sql = "Select * from ble";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once by name before the loop; getColumnIndexOrThrow throws
      // if the table lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
      final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
      final int _cursorIndexOfBleStatus = _cursor.getColumnIndexOrThrow("bleStatus");
      // The list is sized from the row count. An empty table yields an empty list, never null.
      final List<BleListItem> _result = new ArrayList<BleListItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BleListItem _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        final int _tmpRssi;
        _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        final int _tmpBleStatus;
        _tmpBleStatus = _cursor.getInt(_cursorIndexOfBleStatus);
        // The constructor takes no id, so id is read and assigned after construction.
        _item = new BleListItem(_tmpName,_tmpMac,_tmpRssi,_tmpBleStatus);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BleListItem selectBindBleMac(String mac) {
    final String _sql = "Select * from ble where mac=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
      final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
      final int _cursorIndexOfBleStatus = _cursor.getColumnIndexOrThrow("bleStatus");
      final BleListItem _result;
      // Only the first matching row is read, and further rows with the same MAC are ignored. When
      // nothing matches, the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        final int _tmpRssi;
        _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        final int _tmpBleStatus;
        _tmpBleStatus = _cursor.getInt(_cursorIndexOfBleStatus);
        _result = new BleListItem(_tmpName,_tmpMac,_tmpRssi,_tmpBleStatus);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

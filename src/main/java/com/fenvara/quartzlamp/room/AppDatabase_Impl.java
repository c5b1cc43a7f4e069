/*
 * Room's concrete database for AppDatabase: it creates the schema, tracks changes to the ble table
 * and hands out a single BleDao_Impl. createOpenHelper wires a RoomOpenHelper delegate into the
 * configured SQLite helper factory. On open, the delegate stores the database and starts the
 * invalidation tracker, which later change notifications depend on.
 */
package com.fenvara.quartzlamp.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile BleDao _bleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the @Database version; the first hash passed to RoomOpenHelper
    // equals the identity hash that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow BleListItem: rssi and bleStatus are NOT NULL because they are int fields,
        // while name and mac are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ble` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `mac` TEXT, `rssi` INTEGER NOT NULL, `bleStatus` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a1f4c2b9e0d7a8c3b5f1e2d4c6a8b0e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ble`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "6a1f4c2b9e0d7a8c3b5f1e2d4c6a8b0e", "d3b07384d113edec49eaa6238ad5ff00");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps mean no shadow tables and no views; only the ble table is watched for
    // changes.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<>(0), "ble");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction. After it ends, a full WAL checkpoint runs, and then
      // VACUUM runs if no transaction is still open; together they shrink the file on disk.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ble`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BleDao bleDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock, and the second
    // check inside the lock keeps two threads from creating two DAOs.
    if (_bleDao != null) {
      return _bleDao;
    } else {
      synchronized(this) {
        if(_bleDao == null) {
          _bleDao = new BleDao_Impl(this);
        }
        return _bleDao;
      }
    }
  }
}

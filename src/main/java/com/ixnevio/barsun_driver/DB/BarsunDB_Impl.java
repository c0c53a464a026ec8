/*
 * Implements the abstract database through Room's open helper: it creates, drops and checks the
 * schema of three tables and hands out one DAO of each kind. On a fresh file the helper runs
 * createAllTables and then the registered callbacks. When the version changes, the schema is
 * either validated against the expected tables or dropped and rebuilt. An invalidation tracker
 * over the same three tables follows writes. DAOs are created lazily and then shared by all
 * callers.
 */
package com.ixnevio.barsun_driver.DB;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class BarsunDB_Impl extends BarsunDB {
  private volatile LocationDao _locationDao;

  private volatile EventDao _eventDao;

  private volatile DelayDao _delayDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 7 matches the @Database version. The two trailing strings are the
    // schema identity hashes Room checks against the hash stored in the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only the autoincrement id is NOT NULL, so every other column may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `locationTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `speed` REAL, `direction` REAL, `altitude` REAL, `accuracy` REAL, `latitude` REAL, `longitude` REAL, `time` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eventTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventTime` TEXT, `eventType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `delayTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL, `longitude` REAL, `time` TEXT, `serviceStatus` TEXT, `lastDelayDistance` INTEGER, `last5DelayDistance` INTEGER, `last10DelayDistance` INTEGER, `isSend` INTEGER)");
        // The master table keeps one row with id 42 holding the schema hash. INSERT OR REPLACE
        // overwrites that row on each rebuild instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4be2832fde2eed558a1f1258740fe7ca\")");
      }

      // Drops only the three entity tables and leaves room_master_table in place. Its hash row is
      // rewritten by the next createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `locationTable`");
        _db.execSQL("DROP TABLE IF EXISTS `eventTable`");
        _db.execSQL("DROP TABLE IF EXISTS `delayTable`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added in the builder, such as BarsunDB's roomCallback,
        // and is null when none were added. They run in the order they were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open handle is stored and the tracker is set up before any callback runs, so a
        // callback that queries the database sees a ready instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Compares the schema actually on disk with the expected one, table by table, and throws
      // IllegalStateException on the first mismatch, listing both. Column arguments are name,
      // type, notNull and primary-key position, so id is NOT NULL and the first key column while
      // others are nullable and not part of the key.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity of 8 equals the number of columns; the same holds for 3 for eventTable and
        // 9 for delayTable.
        final HashMap<String, TableInfo.Column> _columnsLocationTable = new HashMap<String, TableInfo.Column>(8);
        _columnsLocationTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocationTable.put("speed", new TableInfo.Column("speed", "REAL", false, 0));
        _columnsLocationTable.put("direction", new TableInfo.Column("direction", "REAL", false, 0));
        _columnsLocationTable.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0));
        _columnsLocationTable.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0));
        _columnsLocationTable.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsLocationTable.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsLocationTable.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        // Empty foreign-key and index sets mean the table on disk must have none, or validation
        // fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationTable = new TableInfo("locationTable", _columnsLocationTable, _foreignKeysLocationTable, _indicesLocationTable);
        final TableInfo _existingLocationTable = TableInfo.read(_db, "locationTable");
        if (! _infoLocationTable.equals(_existingLocationTable)) {
          throw new IllegalStateException("Migration didn't properly handle locationTable(com.ixnevio.barsun_driver.DB.LocationEntity).\n"
                  + " Expected:\n" + _infoLocationTable + "\n"
                  + " Found:\n" + _existingLocationTable);
        }
        final HashMap<String, TableInfo.Column> _columnsEventTable = new HashMap<String, TableInfo.Column>(3);
        _columnsEventTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEventTable.put("eventTime", new TableInfo.Column("eventTime", "TEXT", false, 0));
        _columnsEventTable.put("eventType", new TableInfo.Column("eventType", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventTable = new TableInfo("eventTable", _columnsEventTable, _foreignKeysEventTable, _indicesEventTable);
        final TableInfo _existingEventTable = TableInfo.read(_db, "eventTable");
        if (! _infoEventTable.equals(_existingEventTable)) {
          throw new IllegalStateException("Migration didn't properly handle eventTable(com.ixnevio.barsun_driver.DB.EventEntity).\n"
                  + " Expected:\n" + _infoEventTable + "\n"
                  + " Found:\n" + _existingEventTable);
        }
        final HashMap<String, TableInfo.Column> _columnsDelayTable = new HashMap<String, TableInfo.Column>(9);
        _columnsDelayTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDelayTable.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsDelayTable.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsDelayTable.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsDelayTable.put("serviceStatus", new TableInfo.Column("serviceStatus", "TEXT", false, 0));
        _columnsDelayTable.put("lastDelayDistance", new TableInfo.Column("lastDelayDistance", "INTEGER", false, 0));
        _columnsDelayTable.put("last5DelayDistance", new TableInfo.Column("last5DelayDistance", "INTEGER", false, 0));
        _columnsDelayTable.put("last10DelayDistance", new TableInfo.Column("last10DelayDistance", "INTEGER", false, 0));
        _columnsDelayTable.put("isSend", new TableInfo.Column("isSend", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDelayTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDelayTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDelayTable = new TableInfo("delayTable", _columnsDelayTable, _foreignKeysDelayTable, _indicesDelayTable);
        final TableInfo _existingDelayTable = TableInfo.read(_db, "delayTable");
        if (! _infoDelayTable.equals(_existingDelayTable)) {
          throw new IllegalStateException("Migration didn't properly handle delayTable(com.ixnevio.barsun_driver.DB.DelayEntity).\n"
                  + " Expected:\n" + _infoDelayTable + "\n"
                  + " Found:\n" + _existingDelayTable);
        }
      }
    }, "4be2832fde2eed558a1f1258740fe7ca", "00638f1b6711fa7da51cb6f065135e3c");
    // The helper opens the file under the name the builder was given, "BARSUN_DB_2", and routes
    // open and create events to the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration; Room uses the framework SQLite helper
    // unless another factory was set.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE TABLE statements. Observers and live queries are notified
    // only for changes to these tables.
    return new InvalidationTracker(this, "locationTable","eventTable","delayTable");
  }

  @Override
  public void clearAllTables() {
    // Room skips this main-thread check when the builder allowed main-thread queries, as
    // getInstance does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction. If any of them throws, setTransactionSuccessful
      // is skipped and every table keeps its rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `locationTable`");
      _db.execSQL("DELETE FROM `eventTable`");
      _db.execSQL("DELETE FROM `delayTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, even after a failed delete. VACUUM cannot run
      // inside a transaction, so it is skipped while a caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the volatile field lets the unlocked read see a fully built DAO, and
   * the lock on this creates at most one DAO per database instance. eventDao and delayDao follow
   * the same pattern.
   */
  @Override
  public LocationDao locationDao() {
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }

  @Override
  public EventDao eventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  public DelayDao delayDao() {
    if (_delayDao != null) {
      return _delayDao;
    } else {
      synchronized(this) {
        if(_delayDao == null) {
          _delayDao = new DelayDao_Impl(this);
        }
        return _delayDao;
      }
    }
  }
}

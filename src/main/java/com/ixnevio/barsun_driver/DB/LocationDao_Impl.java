/*
 * Implements LocationDao for locationTable on top of a RoomDatabase. The constructor builds three
 * entity adapters and one shared delete-all statement once, and the methods reuse them. insert,
 * delete and update each hand a LocationEntity to its adapter inside a transaction, and
 * deleteAllRecords runs the shared statement the same way. getAllRecords reads every row in id
 * order into new entities. Nullable Float and String fields travel as SQL NULL in both directions,
 * while id is always bound as a number.
 */
package com.ixnevio.barsun_driver.DB;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for locationTable. Each write runs in its own transaction, so a failure leaves the table
 * unchanged.
 */
public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLocationEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocationEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLocationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecords;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationEntity = new EntityInsertionAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity with id 0 gets an id chosen by
        // SQLite, while any other id is stored as given. OR ABORT makes a clash with an existing
        // id throw and undo the statement.
        return "INSERT OR ABORT INTO `locationTable`(`id`,`speed`,`direction`,`altitude`,`accuracy`,`latitude`,`longitude`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        // Parameters 1 to 8 follow the column list above, and id is always bound, even when it is
        // 0.
        stmt.bindLong(1, value.getId());
        // Each boxed Float binds NULL when it is null; otherwise it is widened to double for
        // bindDouble.
        if (value.getSpeed() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getSpeed());
        }
        if (value.getDirection() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getDirection());
        }
        if (value.getAltitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getAltitude());
        }
        if (value.getAccuracy() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getAccuracy());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getLongitude());
        }
        if (value.getTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTime());
        }
      }
    };
    this.__deletionAdapterOfLocationEntity = new EntityDeletionOrUpdateAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the row is matched by id alone; an id with no row deletes
        // nothing.
        return "DELETE FROM `locationTable` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLocationEntity = new EntityDeletionOrUpdateAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is found by the id in the WHERE clause, and every column, id included, is
        // overwritten. Both id slots get the same value, so the id never changes. A missing row
        // updates nothing.
        return "UPDATE OR ABORT `locationTable` SET `id` = ?,`speed` = ?,`direction` = ?,`altitude` = ?,`accuracy` = ?,`latitude` = ?,`longitude` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getSpeed() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getSpeed());
        }
        if (value.getDirection() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getDirection());
        }
        if (value.getAltitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getAltitude());
        }
        if (value.getAccuracy() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getAccuracy());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getLongitude());
        }
        if (value.getTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTime());
        }
        // Parameter 9 is the WHERE id, the same value as parameter 1.
        stmt.bindLong(9, value.getId());
      }
    };
    // One statement compiled once and handed out through acquire and release.
    this.__preparedStmtOfDeleteAllRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM locationTable";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LocationEntity model) {
    // setTransactionSuccessful is reached only if the adapter returns. An exception skips it, and
    // endTransaction in finally then rolls the insert back before the exception leaves the method.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationEntity.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LocationEntity model) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocationEntity.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LocationEntity model) {
    __db.beginTransaction();
    try {
      __updateAdapterOfLocationEntity.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRecords() {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is given back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecords.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRecords.release(_stmt);
    }
  }

  @Override
  public List<LocationEntity> getAllRecords() {
    // Rows come back in ascending id order, and an empty table gives an empty list.
    final String _sql = "SELECT * FROM locationTable ORDER BY id ASC";
    // The query takes no arguments, so it has 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up once before the loop, and a missing column throws before any
      // row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      // The list is sized from the row count up front.
      final List<LocationEntity> _result = new ArrayList<LocationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationEntity _item;
        _item = new LocationEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Float _tmpSpeed;
        // isNull is checked first, so a NULL column stays null in the entity instead of becoming a
        // number.
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _tmpSpeed = null;
        } else {
          _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        _item.setSpeed(_tmpSpeed);
        final Float _tmpDirection;
        if (_cursor.isNull(_cursorIndexOfDirection)) {
          _tmpDirection = null;
        } else {
          _tmpDirection = _cursor.getFloat(_cursorIndexOfDirection);
        }
        _item.setDirection(_tmpDirection);
        final Float _tmpAltitude;
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _tmpAltitude = null;
        } else {
          _tmpAltitude = _cursor.getFloat(_cursorIndexOfAltitude);
        }
        _item.setAltitude(_tmpAltitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        _item.setAccuracy(_tmpAccuracy);
        final Float _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmpLatitude);
        final Float _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final String _tmpTime;
        // time needs no check, because getString gives null for a NULL column.
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}

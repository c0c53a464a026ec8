/*
 * Implements DelayDao against a Room database. It keeps one prepared adapter for each
 * single-entity write and a shared statement for clearing the table, and builds read results from
 * a cursor by hand. The constructor creates all four up front. insert, delete and update each run
 * their adapter inside a transaction that commits only once setTransactionSuccessful is reached,
 * so an exception rolls the change back. Entity fields map to delayTable columns by fixed bind
 * positions, nullable fields are written as SQL NULL, and getAllRecords returns rows with the
 * highest id first.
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

public final class DelayDao_Impl implements DelayDao {
  /**
   * Every adapter and statement below is bound to this database, and every public method opens and
   * ends its transaction on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDelayEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDelayEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDelayEntity;

  /**
   * Reused across deleteAllRecords calls, so each acquire must be matched by a release for the
   * statement to be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecords;

  public DelayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDelayEntity = new EntityInsertionAdapter<DelayEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so the database assigns the key; any nonzero id
        // is inserted as given. With OR ABORT, an id that already exists fails the statement: id 0
        // lets the table pick, while id 7 when row 7 exists throws.
        return "INSERT OR ABORT INTO `delayTable`(`id`,`latitude`,`longitude`,`time`,`serviceStatus`,`lastDelayDistance`,`last5DelayDistance`,`last10DelayDistance`,`isSend`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DelayEntity value) {
        // Parameter indexes 1 to 9 follow the column order in the INSERT text; reordering one
        // without the other puts values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Each boxed field is checked for null first, so a missing value becomes SQL NULL instead
        // of failing on unboxing.
        if (value.getLatitude() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLongitude());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getServiceStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getServiceStatus());
        }
        if (value.getLastDelayDistance() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLastDelayDistance());
        }
        if (value.getLast5DelayDistance() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLast5DelayDistance());
        }
        if (value.getLast10DelayDistance() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getLast10DelayDistance());
        }
        // The Boolean is stored as an integer: true becomes 1, false 0, and null stays NULL, so
        // the column holds three states.
        final Integer _tmp;
        if (value.getIsSend() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIsSend() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
      }
    };
    this.__deletionAdapterOfDelayEntity = new EntityDeletionOrUpdateAdapter<DelayEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so only the entity's id decides which row is removed; an id with no
        // row deletes nothing.
        return "DELETE FROM `delayTable` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DelayEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDelayEntity = new EntityDeletionOrUpdateAdapter<DelayEntity>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take the id from the same entity, so the primary key is rewritten
        // with its own value and never changes; OR ABORT fails the statement on a constraint
        // clash.
        return "UPDATE OR ABORT `delayTable` SET `id` = ?,`latitude` = ?,`longitude` = ?,`time` = ?,`serviceStatus` = ?,`lastDelayDistance` = ?,`last5DelayDistance` = ?,`last10DelayDistance` = ?,`isSend` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DelayEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getLatitude() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLongitude());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getServiceStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getServiceStatus());
        }
        if (value.getLastDelayDistance() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLastDelayDistance());
        }
        if (value.getLast5DelayDistance() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLast5DelayDistance());
        }
        if (value.getLast10DelayDistance() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getLast10DelayDistance());
        }
        final Integer _tmp;
        if (value.getIsSend() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIsSend() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        // Position 10 is the WHERE key that picks the row to overwrite; if no row has this id,
        // nothing is updated.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row in the table is removed.
        final String _query = "DELETE FROM delayTable";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DelayEntity model) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls back, so no half-finished insert remains.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDelayEntity.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DelayEntity model) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDelayEntity.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DelayEntity model) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDelayEntity.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRecords() {
    // The shared statement is taken before the transaction and returned in finally after it ends,
    // so a failed delete still frees it for the next call.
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
  public List<DelayEntity> getAllRecords() {
    // Sorted by descending id, so the row with the highest id is at index 0.
    final String _sql = "SELECT * FROM delayTable ORDER BY id DESC";
    // No bind arguments; the acquired query object goes back in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing, which fails the whole read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfServiceStatus = _cursor.getColumnIndexOrThrow("serviceStatus");
      final int _cursorIndexOfLastDelayDistance = _cursor.getColumnIndexOrThrow("lastDelayDistance");
      final int _cursorIndexOfLast5DelayDistance = _cursor.getColumnIndexOrThrow("last5DelayDistance");
      final int _cursorIndexOfLast10DelayDistance = _cursor.getColumnIndexOrThrow("last10DelayDistance");
      final int _cursorIndexOfIsSend = _cursor.getColumnIndexOrThrow("isSend");
      // Sized to the row count so the list need not grow; an empty table gives an empty list,
      // never null.
      final List<DelayEntity> _result = new ArrayList<DelayEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DelayEntity _item;
        _item = new DelayEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpServiceStatus;
        _tmpServiceStatus = _cursor.getString(_cursorIndexOfServiceStatus);
        _item.setServiceStatus(_tmpServiceStatus);
        final Integer _tmpLastDelayDistance;
        if (_cursor.isNull(_cursorIndexOfLastDelayDistance)) {
          _tmpLastDelayDistance = null;
        } else {
          _tmpLastDelayDistance = _cursor.getInt(_cursorIndexOfLastDelayDistance);
        }
        _item.setLastDelayDistance(_tmpLastDelayDistance);
        final Integer _tmpLast5DelayDistance;
        if (_cursor.isNull(_cursorIndexOfLast5DelayDistance)) {
          _tmpLast5DelayDistance = null;
        } else {
          _tmpLast5DelayDistance = _cursor.getInt(_cursorIndexOfLast5DelayDistance);
        }
        _item.setLast5DelayDistance(_tmpLast5DelayDistance);
        final Integer _tmpLast10DelayDistance;
        if (_cursor.isNull(_cursorIndexOfLast10DelayDistance)) {
          _tmpLast10DelayDistance = null;
        } else {
          _tmpLast10DelayDistance = _cursor.getInt(_cursorIndexOfLast10DelayDistance);
        }
        _item.setLast10DelayDistance(_tmpLast10DelayDistance);
        final Integer _tmp;
        // Reverses the binding encoding: NULL stays null, 0 becomes false and any other integer
        // becomes true, so a stored 2 would read as true.
        if (_cursor.isNull(_cursorIndexOfIsSend)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsSend);
        }
        final Boolean _tmpIsSend;
        if (_tmp == null) {
          _tmpIsSend = null;
        } else {
          _tmpIsSend = _tmp != 0;
        }
        _item.setIsSend(_tmpIsSend);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor and the pooled query are never left open.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Carries out EventDao's operations on eventTable through a Room database. The constructor
 * prepares an insert adapter, a delete-by-id adapter, an update adapter and a shared statement
 * that clears the table. Each public write runs its statement inside a transaction that rolls back
 * if the statement throws. getAllRecords maps each cursor row to a new EventEntity, lowest id
 * first.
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

public final class EventDao_Impl implements EventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEventEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEventEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEventEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecords;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventEntity = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL for an id of 0, so the database picks the key; a nonzero id is
        // used as given, and an existing one aborts the insert.
        return "INSERT OR ABORT INTO `eventTable`(`id`,`eventTime`,`eventType`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // Positions 1 to 3 match the column list in the INSERT; a null string is bound as SQL
        // NULL.
        stmt.bindLong(1, value.getId());
        if (value.getEventTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventTime());
        }
        if (value.getEventType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventType());
        }
      }
    };
    this.__deletionAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `eventTable` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // Only the id is bound, so the entity's other fields have no effect on which row is
        // deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `eventTable` SET `id` = ?,`eventTime` = ?,`eventType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getEventTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventTime());
        }
        if (value.getEventType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventType());
        }
        // The same id fills SET position 1 and the WHERE at position 4, so the row keeps its key;
        // an id with no row changes nothing.
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM eventTable";
        return _query;
      }
    };
  }

  @Override
  public void insert(final EventEntity model) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventEntity.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final EventEntity model) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfEventEntity.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EventEntity model) {
    __db.beginTransaction();
    try {
      __updateAdapterOfEventEntity.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRecords() {
    // Acquired before the transaction and released in finally, so the shared statement comes back
    // even when the delete fails.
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
  public List<EventEntity> getAllRecords() {
    // Ascending id, the opposite of the delay table's read, so the lowest id is at index 0.
    final String _sql = "SELECT * FROM eventTable ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column lookups by name happen once, before the loop; a missing column throws and fails the
      // whole read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEventTime = _cursor.getColumnIndexOrThrow("eventTime");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      // An empty table gives an empty list, not null.
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventEntity _item;
        _item = new EventEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpEventTime;
        _tmpEventTime = _cursor.getString(_cursorIndexOfEventTime);
        _item.setEventTime(_tmpEventTime);
        final String _tmpEventType;
        _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
        _item.setEventType(_tmpEventType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query even if building an entity throws.
      _cursor.close();
      _statement.release();
    }
  }
}

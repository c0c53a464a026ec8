/*
 * Declares the Room operations on eventTable: insert, delete and update of one entity, clearing
 * every row, and reading all rows in ascending id order. A constraint conflict aborts an insert or
 * update.
 */
package com.ixnevio.barsun_driver.DB;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface EventDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(EventEntity model);

    @Delete
    void delete(EventEntity model);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(EventEntity model);

    @Query("DELETE FROM eventTable")
    void deleteAllRecords();

    @Query("SELECT * FROM eventTable ORDER BY id ASC")
    List<EventEntity> getAllRecords();
}

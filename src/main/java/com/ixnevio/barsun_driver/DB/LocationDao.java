/*
 * Declares the Room operations on locationTable: insert, delete and update of one entity, clearing
 * all rows, and listing every row by ascending id. Conflicting inserts and updates abort rather
 * than replace.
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
public interface LocationDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(LocationEntity model);

    @Delete
    void delete(LocationEntity model);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(LocationEntity model);

    @Query("DELETE FROM locationTable")
    void deleteAllRecords();

    @Query("SELECT * FROM locationTable ORDER BY id ASC")
    List<LocationEntity> getAllRecords();

}

/*
 * Declares Room access to delayTable as DelayEntity rows: single-row insert, update and delete,
 * with the last two matched by primary key, plus emptying the table and reading all rows in no
 * stated order.
 */
package com.ixnevio.barsun_driver.DB;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DelayDao {


        @Insert
        public void insert(DelayEntity delay);

        @Update
        public void update(DelayEntity delay);

        @Delete
        public void delete(DelayEntity delay);

        @Query("DELETE FROM delayTable")
        void deleteAllRecords();

        @Query("SELECT * FROM delayTable")
        List<DelayEntity> getAllRecords();
}

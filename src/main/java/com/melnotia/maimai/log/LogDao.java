package com.melnotia.maimai.log;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * The log_item table. Synchronous: LogManager calls it on its log-worker thread only.
 */
@Dao
public interface LogDao {

    @Insert
    void insertAll(LogItem... items);

    /**
     * Oldest first.
     */
    @Query("SELECT * FROM log_item ORDER BY id ASC")
    List<LogItem> getAll();

    @Delete
    void deleteAll(LogItem... items);

    @Query("DELETE FROM log_item")
    void deleteLogItems();
}

package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReadProgressDao {
    /** Newest read first. */
    @Query("SELECT * FROM read_progress ORDER BY read_at DESC")
    suspend fun getAll(): List<ReadProgressEntity>

    /** Marking an article again replaces its row, so its time moves to the new read. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun mark(progress: ReadProgressEntity)

    @Query("SELECT COUNT(*) FROM read_progress")
    suspend fun count(): Int
}

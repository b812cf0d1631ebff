/*
 * Room queries over the trips table, all suspending and ordered newest start_time first. The ended
 * column is an integer flag, 0 for planned trips and 1 for finished ones, and it splits
 * getPlanned, getEnded and endedCount.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TripDao {
    @Query("SELECT * FROM trips ORDER BY start_time DESC")
    suspend fun getAll(): List<TripEntity>

    /**
     * Returns null when no trip has this id.
     */
    @Query("SELECT * FROM trips WHERE id = :id")
    suspend fun getById(id: Long): TripEntity?

    @Query("SELECT * FROM trips WHERE ended = 0 ORDER BY start_time DESC")
    suspend fun getPlanned(): List<TripEntity>

    @Query("SELECT * FROM trips WHERE ended = 1 ORDER BY start_time DESC")
    suspend fun getEnded(): List<TripEntity>

    /**
     * A spot with no trips gives an empty list.
     */
    @Query("SELECT * FROM trips WHERE spot_id = :spotId ORDER BY start_time DESC")
    suspend fun bySpot(spotId: Long): List<TripEntity>

    /**
     * A row with the same id is overwritten; the returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(trip: TripEntity): Long

    @Update
    suspend fun update(trip: TripEntity)

    @Query("DELETE FROM trips WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM trips WHERE ended = 1")
    suspend fun endedCount(): Int
}

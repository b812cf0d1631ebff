/*
 * Room queries over the catches table: list all catches or one trip's catches by id, insert or
 * replace one catch, delete a trip's catches, and sum counts and weights.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatchDao {
    @Query("SELECT * FROM catches ORDER BY id")
    suspend fun getAll(): List<CatchEntity>

    @Query("SELECT * FROM catches WHERE trip_id = :tripId ORDER BY id")
    suspend fun byTrip(tripId: Long): List<CatchEntity>

    /**
     * An id of 0 lets Room generate a new row, while an existing id replaces that row; the
     * returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CatchEntity): Long

    @Query("DELETE FROM catches WHERE trip_id = :tripId")
    suspend fun deleteByTrip(tripId: Long)

    /** SUM gives null on an empty table. */
    @Query("SELECT SUM(count) FROM catches")
    suspend fun totalCount(): Int?

    /** A catch weighs total_weight_kg, else single_weight_kg × count. */
    @Query("SELECT SUM(COALESCE(total_weight_kg, COALESCE(single_weight_kg, 0) * count)) FROM catches")
    suspend fun totalWeight(): Double?
}

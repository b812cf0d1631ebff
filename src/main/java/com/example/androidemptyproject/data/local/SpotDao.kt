/*
 * Room access to saved spots: a newest-first list, lookup by id (null when absent), insert
 * returning the generated id, update, delete and count.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface SpotDao {
    @Query("SELECT * FROM spots ORDER BY created_at DESC")
    suspend fun getAll(): List<SpotEntity>

    @Query("SELECT * FROM spots WHERE id = :id")
    suspend fun getById(id: Long): SpotEntity?

    @Insert
    suspend fun insert(spot: SpotEntity): Long

    /**
     * Update matches the row by the entity's id.
     */
    @Update
    suspend fun update(spot: SpotEntity)

    @Query("DELETE FROM spots WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM spots")
    suspend fun count(): Int
}

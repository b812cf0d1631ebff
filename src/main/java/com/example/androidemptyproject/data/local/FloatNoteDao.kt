/*
 * Room access to the float_notes table; every method suspends, so calls must come from a
 * coroutine, and lists come back newest first by creation time.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface FloatNoteDao {
    @Query("SELECT * FROM float_notes ORDER BY created_at DESC")
    suspend fun getAll(): List<FloatNoteEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM float_notes WHERE id = :id")
    suspend fun getById(id: Long): FloatNoteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(note: FloatNoteEntity): Long

    @Update
    suspend fun update(note: FloatNoteEntity)

    @Query("DELETE FROM float_notes WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM float_notes")
    suspend fun count(): Int
}

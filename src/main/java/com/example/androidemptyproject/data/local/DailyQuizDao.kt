/*
 * Reads and stores the single daily_quiz answer for each day string; saving twice on one day
 * replaces the first answer.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DailyQuizDao {
    @Query("SELECT * FROM daily_quiz WHERE day = :day")
    suspend fun forDay(day: String): DailyQuizEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(answer: DailyQuizEntity)
}

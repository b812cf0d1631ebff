package com.example.androidemptyproject.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The answer given on one day (day as yyyy-MM-dd). */
@Entity(tableName = "daily_quiz")
data class DailyQuizEntity(
    @PrimaryKey val day: String,
    @ColumnInfo(name = "question_id") val questionId: String,
    @ColumnInfo(name = "chosen_index") val chosenIndex: Int,
    val correct: Boolean,
)

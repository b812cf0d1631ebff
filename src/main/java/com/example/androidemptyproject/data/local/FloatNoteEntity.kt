/*
 * Maps one float-tuning note to a row of float_notes; all fields except id and createdAt are free
 * text that defaults to empty strings.
 */
package com.example.androidemptyproject.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "float_notes")
data class FloatNoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "tune_marks") val tuneMarks: String = "",
    @ColumnInfo(name = "fish_marks") val fishMarks: String = "",
    val depth: String = "",
    @ColumnInfo(name = "bait_weight") val baitWeight: String = "",
    @ColumnInfo(name = "water_type") val waterType: String = "",
    val result: String = "",
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)

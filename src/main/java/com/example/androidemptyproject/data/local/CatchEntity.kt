/*
 * One catch row, tied to a trip by trip_id and indexed on that column for per-trip queries and
 * deletes, with a weight derived from its stored fields.
 */
package com.example.androidemptyproject.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Example: totalWeightKg null, singleWeightKg 0.5 and count 4 give weightKg 2.0; with neither
 * weight set it is null here but counts as 0 in CatchDao.totalWeight.
 */
@Entity(tableName = "catches", indices = [Index("trip_id")])
data class CatchEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "trip_id") val tripId: Long = 0,
    val species: String = "",
    val count: Int = 1,
    @ColumnInfo(name = "single_weight_kg") val singleWeightKg: Double? = null,
    @ColumnInfo(name = "total_weight_kg") val totalWeightKg: Double? = null,
    val released: Boolean = false,
) {
    /** totalWeightKg, else singleWeightKg × count; null when neither is known. */
    val weightKg: Double? get() = totalWeightKg ?: singleWeightKg?.times(count)
}

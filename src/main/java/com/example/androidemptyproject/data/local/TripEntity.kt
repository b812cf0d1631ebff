package com.example.androidemptyproject.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * status is "planned", "draft" or "ended". ended is derived from it on every construction,
 * copy() included, so a plan stays 0 and anything else is 1.
 */
@Entity(tableName = "trips")
data class TripEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "start_time") val dateMillis: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "spot_id") val spotId: Long? = null,
    @ColumnInfo(name = "spot_name") val spotNameSnapshot: String = "",
    @ColumnInfo(name = "duration_minutes") val durationMinutes: Int = 0,
    val method: String = "",
    val bait: String = "",
    @ColumnInfo(name = "time_period") val timePeriod: String = "",
    val remark: String = "",
    val status: String = "draft",
) {
    var ended: Boolean = status != "planned"
}

/*
 * Wraps the app database's DAOs so callers get spots, trips with their catches, stats, counts and
 * float notes through suspend calls. Each DAO call runs inside withContext(Dispatchers.IO), so
 * callers can call these from the main thread. The save methods share one rule: an id of 0 means a
 * new row to insert, and any other id means an update of that row.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.CatchDao
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.DailyQuizDao
import com.example.androidemptyproject.data.local.FavoriteDao
import com.example.androidemptyproject.data.local.FloatNoteDao
import com.example.androidemptyproject.data.local.FloatNoteEntity
import com.example.androidemptyproject.data.local.ReadProgressDao
import com.example.androidemptyproject.data.local.SpotDao
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripDao
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.local.TripWithCatches

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JournalRepository(private val db: AppDatabase) {

    /**
     * These getters hold no DAO. Each access calls the matching db method again.
     */
    private val spotDao: SpotDao get() = db.spotDao()
    private val tripDao: TripDao get() = db.tripDao()
    private val catchDao: CatchDao get() = db.catchDao()
    private val favoriteDao: FavoriteDao get() = db.favoriteDao()
    private val readDao: ReadProgressDao get() = db.readProgressDao()
    private val quizDao: DailyQuizDao get() = db.dailyQuizDao()
    private val floatDao: FloatNoteDao get() = db.floatNoteDao()

    // ---- Spots ----

    suspend fun getSpots(): List<SpotEntity> = withContext(Dispatchers.IO) {
        spotDao.getAll()
    }

    suspend fun getSpot(id: Long): SpotEntity? = withContext(Dispatchers.IO) {
        spotDao.getById(id)
    }

    /**
     * Returns the spot's own id after an update, or the Long that insert returns for a new spot.
     * For example, id 7 updates row 7 and returns 7, while id 0 inserts.
     */
    suspend fun saveSpot(spot: SpotEntity): Long = withContext(Dispatchers.IO) {
        if (spot.id != 0L) {
            spotDao.update(spot)
            spot.id
        } else {
            spotDao.insert(spot)
        }
    }

    suspend fun deleteSpot(id: Long) = withContext(Dispatchers.IO) {
        spotDao.delete(id)
    }

    // ---- Trips ----

    suspend fun getTrips(endedOnly: Boolean = false): List<TripEntity> = withContext(Dispatchers.IO) {
        if (endedOnly) tripDao.getEnded() else tripDao.getAll()
    }

    suspend fun getPlannedTrips(): List<TripEntity> = withContext(Dispatchers.IO) {
        tripDao.getPlanned()
    }

    suspend fun getTripWithCatches(id: Long): TripWithCatches? = withContext(Dispatchers.IO) {
        // Returns null for an unknown trip id without querying catches.
        val trip = tripDao.getById(id) ?: return@withContext null
        val catches = catchDao.byTrip(id)
        TripWithCatches(trip, catches)
    }

    /**
     * The trip is saved first so its id is known before any catch is written. This works for both
     * a new trip and an existing one.
     */
    suspend fun saveTrip(trip: TripEntity, catches: List<CatchEntity>): Long = withContext(Dispatchers.IO) {
        val tripId = if (trip.id != 0L) {
            tripDao.update(trip)
            trip.id
        } else {
            tripDao.insert(trip)
        }
        // Each catch is inserted, never updated, as a copy whose tripId is overwritten with the
        // saved trip's id. Whatever tripId the caller set on a catch is ignored.
        catches.forEach { catchDao.insert(it.copy(tripId = tripId)) }
        tripId
    }

    suspend fun deleteTrip(id: Long) = withContext(Dispatchers.IO) {
        // Catches go first so none is left pointing at the id of a trip that has already been
        // deleted.
        catchDao.deleteByTrip(id)
        tripDao.delete(id)
    }

    suspend fun tripsForSpot(spotId: Long): List<TripEntity> = withContext(Dispatchers.IO) {
        tripDao.bySpot(spotId)
    }

    // ---- Stats / 成就 ----

    suspend fun summary(): JournalSummary = withContext(Dispatchers.IO) {
        // Null sums from the catch DAO become zero. With no catches, the result is totalCatches 0
        // and totalWeight 0.0.
        JournalSummary(
            endedTrips = tripDao.endedCount(),
            totalCatches = catchDao.totalCount() ?: 0,
            totalWeight = catchDao.totalWeight() ?: 0.0
        )
    }

    suspend fun allCatches(): List<CatchEntity> = withContext(Dispatchers.IO) {
        catchDao.getAll()
    }

    // ---- 用户状态（收藏 / 已读 / 每日一题） ----

    suspend fun favoriteCount(): Int = withContext(Dispatchers.IO) { favoriteDao.count() }
    suspend fun readCount(): Int = withContext(Dispatchers.IO) { readDao.count() }
    suspend fun spotCount(): Int = withContext(Dispatchers.IO) { spotDao.count() }

    /**
     * These return the DAOs themselves, so calls made on them are not moved to Dispatchers.IO here
     * and run in the caller's context.
     */
    fun favoriteDao(): FavoriteDao = favoriteDao
    fun readProgressDao(): ReadProgressDao = readDao
    fun dailyQuizDao(): DailyQuizDao = quizDao

    // ---- 浮漂小记 ----

    suspend fun getFloatNotes(): List<FloatNoteEntity> = withContext(Dispatchers.IO) {
        floatDao.getAll()
    }

    suspend fun getFloatNote(id: Long): FloatNoteEntity? = withContext(Dispatchers.IO) {
        floatDao.getById(id)
    }

    /**
     * Follows the same id-0 insert-or-update rule as saveSpot.
     */
    suspend fun saveFloatNote(note: FloatNoteEntity): Long = withContext(Dispatchers.IO) {
        if (note.id != 0L) {
            floatDao.update(note)
            note.id
        } else {
            floatDao.insert(note)
        }
    }

    suspend fun deleteFloatNote(id: Long) = withContext(Dispatchers.IO) {
        floatDao.delete(id)
    }

    suspend fun floatNoteCount(): Int = withContext(Dispatchers.IO) { floatDao.count() }
}

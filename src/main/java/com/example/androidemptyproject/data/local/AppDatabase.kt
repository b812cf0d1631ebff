/*
 * Declares the Room database of seven entity tables at schema version 6 and gives the app one
 * shared instance, from which each DAO is obtained.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [TripEntity::class, SpotEntity::class, CatchEntity::class, FavoriteEntity::class, ReadProgressEntity::class, FloatNoteEntity::class, DailyQuizEntity::class],
    version = 6,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tripDao(): TripDao
    abstract fun spotDao(): SpotDao
    abstract fun catchDao(): CatchDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun readProgressDao(): ReadProgressDao
    abstract fun floatNoteDao(): FloatNoteDao
    abstract fun dailyQuizDao(): DailyQuizDao

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checked again inside the lock so racing first callers build only one database. A
                // version change without a migration drops and recreates the tables, losing stored
                // rows.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "fishing_journal.db"
                ).fallbackToDestructiveMigration().build().also { instance = it }
            }
    }
}

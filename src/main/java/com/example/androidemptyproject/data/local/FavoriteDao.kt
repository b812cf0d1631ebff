/*
 * Room access to favorite articles, listed newest first, with a membership test, add, remove and
 * count.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorites ORDER BY created_at DESC")
    suspend fun getAll(): List<FavoriteEntity>

    /**
     * EXISTS yields 0 or 1, read as false or true; an unknown id gives false.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE article_id = :articleId)")
    suspend fun isFavorite(articleId: String): Boolean

    /**
     * Favoriting an article again replaces its row, taking the new entity's createdAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE article_id = :articleId")
    suspend fun delete(articleId: String)

    @Query("SELECT COUNT(*) FROM favorites")
    suspend fun count(): Int
}

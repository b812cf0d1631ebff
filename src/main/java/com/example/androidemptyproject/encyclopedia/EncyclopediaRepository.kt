/*
 * Parses a bundled JSON asset once into in-memory category and article lists, then answers
 * lookups, searches, reading-time estimates and cover images from them. load must run first; until
 * then both lists are empty and every lookup finds nothing.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.json.JSONObject

/** Categories and articles from assets/encyclopedia.json, read once like SolarTermUtil. */
object EncyclopediaRepository {
    var categories: List<Category> = emptyList()
        private set
    var articles: List<Article> = emptyList()
        private set
    /**
     * Set only after parsing finishes, so a load that throws is retried on the next call.
     */
    private var loaded = false

    fun load(context: Context) {
        if (loaded) return
        val json = context.assets.open("encyclopedia.json").bufferedReader().use { it.readText() }
        val obj = JSONObject(json)
        val cats = obj.getJSONArray("categories")
        // Maps category id to name, which gives each article its category's display name; an
        // unknown id becomes an empty name.
        val names = (0 until cats.length()).associate { i ->
            cats.getJSONObject(i).let { it.getString("id") to it.getString("name") }
        }
        val arr = obj.getJSONArray("articles")
        articles = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // With no tags array the range below is empty, so the !! only runs when the array
            // exists.
            val tags = o.optJSONArray("tags")
            val categoryId = o.getString("category")
            Article(
                id = o.getString("id"),
                title = o.getString("title"),
                summary = o.getString("summary"),
                category = names[categoryId].orEmpty(),
                categoryId = categoryId,
                tags = (0 until (tags?.length() ?: 0)).map { j -> tags!!.getString(j) },
                content = o.getString("content"),
                cover = o.optString("cover"),
            )
        }
        // Built after articles because each category counts the articles whose categoryId matches
        // its id.
        categories = (0 until cats.length()).map { i ->
            val o = cats.getJSONObject(i)
            val id = o.getString("id")
            Category(id, o.getString("name"), o.optString("desc"), articles.count { it.categoryId == id })
        }
        loaded = true
    }

    fun byId(id: String): Article? = articles.firstOrNull { it.id == id }

    fun byCategory(categoryId: String): List<Article> = articles.filter { it.categoryId == categoryId }

    /** Matches the query in the title, the summary or a tag, ignoring case and outer blanks. */
    fun search(query: String): List<Article> {
        val q = query.trim()
        // A blank query returns no results rather than every article.
        if (q.isEmpty()) return emptyList()
        return articles.filter { a ->
            a.title.contains(q, true) || a.summary.contains(q, true) || a.tags.any { it.contains(q, true) }
        }
    }

    /** About 300 characters of text a minute, at least one minute. */
    fun readingMinutes(article: Article): Int {
        // Tags are stripped before counting: 650 characters give (650 + 299) / 300 = 3 minutes,
        // and empty text still gives 1.
        val text = article.content.replace(Regex("<[^>]*>"), "")
        return maxOf(1, (text.length + 299) / 300)
    }

    fun coverBitmap(context: Context, cover: String): Bitmap? {
        if (cover.isBlank()) return null
        // A missing or undecodable asset yields null instead of an exception.
        return runCatching { context.assets.open(cover).use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
}

package com.example.androidemptyproject.encyclopedia

/** content is HTML (see ArticleHtml); cover is an asset path, "" for none. */
data class Article(
    val id: String,
    val title: String,
    val summary: String,
    val category: String,
    val categoryId: String,
    val tags: List<String>,
    val content: String,
    val cover: String,
)

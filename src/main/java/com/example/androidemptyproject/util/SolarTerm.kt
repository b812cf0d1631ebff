/*
 * Holds one solar term's date, fishing advice and linked article ids; the last four text fields
 * default to empty.
 */
package com.example.androidemptyproject.util

data class SolarTerm(
    val id: String,
    val name: String,
    val month: Int,
    val day: Int,
    val fish: String,
    val layer: String,
    val tip: String,
    val articleIds: List<String>,
    val intro: String = "",
    val fishingGuide: String = "",
    val baitHint: String = "",
    val avoid: String = ""
) {
    /** 日期标签，如「2月4日前后」 */
    fun dateLabel(): String = "${month}月${day}日前后"
}

/*
 * Parses the solar-term list from a bundled JSON asset once and keeps it in memory, sorted by
 * month and day. The sorted list then serves lookups by id, finds the term in effect today and
 * gives a term's wrap-around neighbours. load must run first: until then the list is empty and
 * currentTerm returns a built-in fallback. Also gives a rough moon-phase label.
 */
package com.example.androidemptyproject.util

import android.content.Context
import org.json.JSONObject
import java.util.Calendar

object SolarTermUtil {
    private var terms: List<SolarTerm> = emptyList()
    private var loaded = false

    fun load(context: Context) {
        // Later calls do nothing; loaded is set only after a successful parse, so a thrown
        // exception leaves the next call to retry.
        if (loaded) return
        val json = context.assets.open("solar_term_tips.json").bufferedReader().use { it.readText() }
        val obj = JSONObject(json)
        val arr = obj.getJSONArray("terms")
        // Missing required keys throw JSONException, while optString gives empty text for absent
        // optional keys; the sort key month*100+day turns 4 February into 204.
        terms = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            val articles = o.getJSONArray("articles")
            SolarTerm(
                id = o.getString("id"),
                name = o.getString("name"),
                month = o.getInt("month"),
                day = o.getInt("day"),
                fish = o.getString("fish"),
                layer = o.getString("layer"),
                tip = o.getString("tip"),
                articleIds = (0 until articles.length()).map { j -> articles.getString(j) },
                intro = o.optString("intro"),
                fishingGuide = o.optString("fishing_guide"),
                baitHint = o.optString("bait_hint"),
                avoid = o.optString("avoid")
            )
        }.sortedBy { it.month * 100 + it.day }
        loaded = true
    }

    fun allTerms(): List<SolarTerm> = terms

    fun termById(id: String): SolarTerm? = terms.firstOrNull { it.id == id }

    fun currentTerm(): SolarTerm {
        if (terms.isEmpty()) return fallbackTerm()
        val cal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1, so 15 March gives 315, matching the sort
        // key.
        val todayCode = (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH)
        // Ends on the last term dated on or before today; if today precedes every term, the last
        // term, begun in the previous year, is kept.
        var current = terms.last()
        for (t in terms) {
            val code = t.month * 100 + t.day
            if (todayCode >= code) current = t
        }
        return current
    }

    fun neighborTerms(term: SolarTerm): Pair<SolarTerm, SolarTerm> {
        if (terms.isEmpty()) return term to term
        // An unknown term is treated as index 0; the modulo wraps, so with 24 terms index 0 gives
        // previous 23 and next 1.
        val idx = terms.indexOfFirst { it.id == term.id }.coerceAtLeast(0)
        val prev = terms[(idx - 1 + terms.size) % terms.size]
        val next = terms[(idx + 1) % terms.size]
        return prev to next
    }

    /** 按当月日期粗略估算月相 */
    fun moonPhaseLabel(): String {
        val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Day 30 becomes 0 and day 31 becomes 1, so both count as near the new moon.
        val phase = day % 30
        return when (phase) {
            in 0..2, in 28..29 -> "新月前后"
            in 3..9 -> "上弦"
            in 10..18 -> "满月前后"
            else -> "下弦"
        }
    }

    private fun fallbackTerm() = SolarTerm(
        id = "lichun",
        name = "立春",
        month = 2,
        day = 4,
        fish = "鲫鲤",
        layer = "浅滩升温带",
        tip = "浅滩溶氧回升，腥香拉饵小团试口。",
        articleIds = emptyList()
    )
}

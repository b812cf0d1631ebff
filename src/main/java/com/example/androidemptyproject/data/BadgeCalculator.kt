/*
 * Turns catch, spot, note and reading data into a fixed list of six badges, each unlocked when its
 * own threshold is met. The badge list keeps the same order and ids on every call, and only the
 * unlocked flags change. Callers load the data elsewhere and can count unlocked badges with
 * unlockedCount.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.TripEntity
import java.util.TimeZone

object BadgeCalculator {
    fun compute(
        endedTrips: List<TripEntity>,
        catches: List<CatchEntity>,
        spotCount: Int,
        readHistory: List<ReadProgressEntity>,
        floatNoteCount: Int = 0,
        yuleiReadCount: Int = 0
    ): List<Badge> {
        // Collapses to 1 or 0, so the release badge needs just one released catch, not a total.
        val releasedCount = if (catches.any { it.released }) 1 else 0
        val readStreak = readStreak(readHistory)

        return listOf(
            Badge("fish_know", "识鱼", "读完 3 篇鱼种图鉴", yuleiReadCount >= 3, R.drawable.ic_badge_variety),
            Badge("term_fan", "节气客", "连续 3 天阅读百科", readStreak >= 3, R.drawable.ic_badge_reader),
            Badge("school", "连读", "累计阅读 12 篇", readHistory.size >= 12, R.drawable.ic_badge_regular),
            Badge("tune", "调校", "保存 2 条调漂笔记", floatNoteCount >= 2, R.drawable.ic_badge_explorer),
            Badge("explorer", "三钓点", "保存 3 个钓点", spotCount >= 3, R.drawable.ic_badge_first_trip),
            Badge("release", "轻放", "有一条放流记录", releasedCount >= 1, R.drawable.ic_badge_release)
        )
    }

    // Consecutive read days counted back from the most recent read day
    private fun readStreak(readHistory: List<ReadProgressEntity>): Int {
        if (readHistory.isEmpty()) return 0
        // Shifted by the default time zone's offset, integer division by 86,400,000 ms turns
        // timestamps into local day numbers, e.g. 172,800,000 is day 2 in UTC.
        val days = readHistory.map { (it.readAt + TimeZone.getDefault().getOffset(it.readAt)) / 86_400_000L }
            .distinct().sortedDescending()
        // Starts at 1 because the latest read day counts itself. Days are distinct and descending,
        // so days 20, 19 and 17 give 2, stopping at the gap.
        var streak = 1
        for (i in 0 until days.size - 1) {
            if (days[i] - days[i + 1] == 1L) streak++ else break
        }
        return streak
    }

    fun unlockedCount(badges: List<Badge>): Int = badges.count { it.unlocked }
}

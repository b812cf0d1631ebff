/*
 * Unit tests, run under Robolectric, for data and formatting rules. Each database test starts from
 * freshDatabase() and calls suspend functions inside runBlocking. The badge, search, quiz and
 * formatting checks need either no database or only a Context for loading assets.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.freshDatabase
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The rules the jobs rest on: the ended flag, aggregates, read marks, badges, search, the daily quiz, formats. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun plansStayOutOfEndedListsUntilDeparted_andEmptyAggregatesAreZero() = runBlocking {
        // A fresh database has no trips, so the summary is all zeros.
        val repo = journalRepository(freshDatabase())
        assertEquals(JournalSummary(0, 0, 0.0), repo.summary())
        val planId = repo.saveTrip(TripEntity(status = "planned"), emptyList())
        repo.saveTrip(TripEntity(status = "draft"), listOf(CatchEntity(count = 4, singleWeightKg = 0.5)))
        // Only the planned trip is returned as a plan.
        assertEquals(listOf(planId), repo.getPlannedTrips().map { it.id })
        // With one plan and one draft, the ended-only list has one trip: the draft is counted and
        // the plan is not.
        assertEquals(1, repo.getTrips(endedOnly = true).size)

        val plan = repo.getTripWithCatches(planId)!!.trip
        // Saving the same trip with status "ended" turns the plan into an ended trip.
        repo.saveTrip(plan.copy(status = "ended"), emptyList())
        assertTrue(repo.getPlannedTrips().isEmpty())
        // Two trips now count: the draft and the former plan. There are 4 fish, and 4 × 0.5 kg
        // gives 2.0 kg.
        assertEquals(JournalSummary(2, 4, 2.0), repo.summary())
    }

    @Test
    fun readingAgainMovesTheArticlesTime() = runBlocking {
        val dao = journalRepository(freshDatabase()).readProgressDao()
        dao.mark(ReadProgressEntity("a", readAt = 1_000))
        dao.mark(ReadProgressEntity("b", readAt = 2_000))
        // Marking "a" again replaces its time instead of adding a row, so "a" moves ahead of "b"
        // in newest-first order.
        dao.mark(ReadProgressEntity("a", readAt = 3_000))
        assertEquals(listOf("a" to 3_000L, "b" to 2_000L), dao.getAll().map { it.articleId to it.readAt })
    }

    @Test
    fun badgesUnlockByTheirRules() {
        // Milliseconds in one day.
        val day = 86_400_000L
        // Each read becomes a ReadProgressEntity whose id is its index, so every read counts as a
        // different article.
        fun unlocked(reads: List<Long>, catches: List<CatchEntity> = emptyList()) =
            BadgeCalculator.compute(emptyList(), catches, 0, reads.mapIndexed { i, t -> ReadProgressEntity("$i", t) })
                .filter { it.unlocked }.map { it.id }
        // Reads on days 10, 9 and 8 (the day-9 read is 5 ms into the day) unlock only term_fan.
        assertEquals(listOf("term_fan"), unlocked(listOf(10 * day, 9 * day + 5, 8 * day)))
        // Day 9 to day 7 skips a day, so nothing unlocks.
        assertEquals(emptyList<String>(), unlocked(listOf(10 * day, 9 * day, 7 * day)))
        // Twelve reads spaced three days apart unlock school but not term_fan.
        assertEquals(listOf("school"), unlocked((0 until 12).map { it * 3 * day }))
        // One released catch with no reads unlocks release alone.
        assertEquals(listOf("release"), unlocked(emptyList(), listOf(CatchEntity(released = true))))
    }

    @Test
    fun searchMatchesTitleSummaryOrTag_andBlankMatchesNothing() {
        EncyclopediaRepository.load(freshDatabase())
        val fish = EncyclopediaRepository.byCategory("yulei").first()
        // The padded title still matches, so the query is trimmed before matching.
        assertTrue(EncyclopediaRepository.search(" ${fish.title} ").contains(fish))
        assertTrue(EncyclopediaRepository.search(fish.tags.first()).contains(fish))
        // A whitespace-only query returns no articles.
        assertTrue(EncyclopediaRepository.search("  ").isEmpty())
        // Every article's reading time is at least one minute.
        assertTrue(EncyclopediaRepository.articles.all { EncyclopediaRepository.readingMinutes(it) >= 1 })
    }

    @Test
    fun quizQuestionHoldsAllDayAndChangesNextDay() {
        QuizRepository.load(freshDatabase())
        // Seconds and milliseconds keep the current values; only the day matters, since both times
        // of day must give the same question.
        val morning = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 5, 6, 0) }
        val evening = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 5, 23, 0) }
        val next = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 6, 6, 0) }
        assertEquals(QuizRepository.questionForToday(morning), QuizRepository.questionForToday(evening))
        assertNotEquals(QuizRepository.questionForToday(morning), QuizRepository.questionForToday(next))
    }

    @Test
    fun phoneIsMaskedAndReadTimesShowTheDayWhenNotToday() {
        // An 11-digit number keeps its first 3 and last 4 digits around "****".
        assertEquals("138****5678", UserPrefs.maskPhone("13812345678"))
        val now = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 5, 20, 0) }.timeInMillis
        // At 20:00, subtracting 11 h 30 min gives 08:30 on the same day, so the "今天" pattern is
        // used.
        assertEquals("今天 08:30", ReadTimeFormat.formatReadAt(now - 11 * 3_600_000L - 30 * 60_000L, now))
        // Exactly 24 h earlier falls on the previous day, so the "M月d日 HH:mm" pattern shows that
        // day at 20:00.
        assertEquals("3月4日 20:00", ReadTimeFormat.formatReadAt(now - 86_400_000L, now))
    }
}

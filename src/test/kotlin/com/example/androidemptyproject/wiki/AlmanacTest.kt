/*
 * Robolectric tests for the almanac home tab, the solar-term detail screen and the daily quiz.
 * Each test resets the database and starts MainActivity. Expected values come from SolarTermUtil
 * and QuizRepository at run time instead of fixed texts, so the tests hold whatever date they run
 * on. Detail and quiz screens are built from the intents the home screen recorded.
 */
package com.example.androidemptyproject.wiki

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.freshDatabase
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.school.SolarTermDetailActivity
import com.example.androidemptyproject.util.SolarTermUtil
import com.example.androidemptyproject.waitFor
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlmanacTest {
    /**
     * Shorthand that turns a TextView's CharSequence into a String for equality checks.
     */
    private fun TextView.str() = text.toString()

    @Test
    fun homeShowsTermChipsArticlesQuiz_andChipOpensTermDetail() {
        freshDatabase()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The read counter showing "0" is taken as the sign that the home tab has finished loading
        // from the fresh database.
        waitFor { main.findViewById<TextView>(R.id.stat_reads).str() == "0" }
        val term = SolarTermUtil.currentTerm()
        assertEquals(term.name, main.findViewById<TextView>(R.id.term_name).str())
        val articles = main.findViewById<LinearLayout>(R.id.articles_container)
        // The first article row should be the first article listed for the current term.
        assertEquals(EncyclopediaRepository.byId(term.articleIds[0])!!.title,
            articles.getChildAt(0).findViewById<TextView>(R.id.title).str())
        assertEquals(QuizRepository.questionForToday().prompt, main.findViewById<TextView>(R.id.quiz_preview).str())
        val chips = main.findViewById<ChipGroup>(R.id.term_chips)
        // One chip is expected for each of the 24 terms.
        assertEquals(24, chips.childCount)

        chips.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(SolarTermDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val first = SolarTermUtil.allTerms()[0]
        assertEquals(first.name, detail.findViewById<MaterialToolbar>(R.id.toolbar).title)
        assertEquals(first.intro, detail.findViewById<TextView>(R.id.detail_intro).str())
        // Asserting VISIBLE here relies on the first term having avoid text.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.detail_avoid).visibility)
        assertEquals(first.articleIds.size, detail.findViewById<LinearLayout>(R.id.articles_container).childCount)
    }

    @Test
    fun termDetailFallsBack_forUnknownIdAndMissingTexts() {
        freshDatabase()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // An id that matches no term ("nope") makes the detail screen fall back to the current
        // term.
        val unknown = SolarTermDetailActivity.intent(main, "nope")
        val detail = Robolectric.buildActivity(SolarTermDetailActivity::class.java, unknown).setup().get()
        assertEquals(SolarTermUtil.currentTerm().name, detail.findViewById<MaterialToolbar>(R.id.toolbar).title)

        // first() throws if no term has both intro and avoid blank. Such a term shows its tip in
        // place of the intro and hides the avoid block.
        val plain = SolarTermUtil.allTerms().first { it.intro.isBlank() && it.avoid.isBlank() }
        val other = Robolectric.buildActivity(SolarTermDetailActivity::class.java,
            SolarTermDetailActivity.intent(main, plain.id)).setup().get()
        assertEquals(plain.tip, other.findViewById<TextView>(R.id.detail_intro).str())
        assertEquals(View.GONE, other.findViewById<View>(R.id.detail_avoid).visibility)
    }

    @Test
    fun quizAnswerIsJudgedAndKeptForTheDay() {
        freshDatabase()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_quiz).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val quiz = Robolectric.buildActivity(QuizActivity::class.java, intent).setup().get()
        val q = QuizRepository.questionForToday()
        assertEquals(q.prompt, quiz.findViewById<TextView>(R.id.prompt).str())
        val options = quiz.findViewById<LinearLayout>(R.id.options)
        assertEquals(q.options.size, options.childCount)

        // (answer + 1) % size always picks a wrong option: with 4 options and answer 3 it taps
        // index 0.
        options.getChildAt((q.answer + 1) % q.options.size).performClick()
        val result = quiz.findViewById<TextView>(R.id.result)
        // The result text is filled in asynchronously, so the test waits for it.
        waitFor { result.text.isNotEmpty() }
        assertTrue(result.str().startsWith("回答错误"))
        assertTrue(result.str().contains(q.options[q.answer]))

        // Reopening with the same intent should restore the stored answer for the day: the same
        // result text, with the options disabled.
        val again = Robolectric.buildActivity(QuizActivity::class.java, intent).setup().get()
        val kept = again.findViewById<TextView>(R.id.result)
        waitFor { kept.text.isNotEmpty() }
        assertEquals(result.str(), kept.str())
        assertFalse(again.findViewById<LinearLayout>(R.id.options).getChildAt(q.answer).isEnabled)
    }
}

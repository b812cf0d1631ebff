/*
 * Robolectric tests for the encyclopedia screens: the species grid tab, the school tab with
 * reading progress and keyboard search, the wiki category list with typed search, the article
 * list, article detail with its read mark and favourite button, and the FAQ and about pages.
 * Expected titles and names come from EncyclopediaRepository, so the tests follow the bundled
 * data. Some tests open tabs through MainActivity, and others host WikiFragment in a bare
 * FragmentActivity. Launched screens are built from the recorded intents. The tall-screen
 * qualifier lets every list row be laid out, which the texts helper needs.
 */
package com.example.androidemptyproject.wiki

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.freshDatabase
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.main.WikiFragment
import com.example.androidemptyproject.ui.mine.AboutActivity
import com.example.androidemptyproject.ui.mine.FaqActivity
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.util.journalRepository
import com.example.androidemptyproject.waitFor
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so every row of the lists is laid out. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class EncyclopediaScreensTest {
    /**
     * A getter, so every use fetches the application context again.
     */
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads only rows that are laid out as children, not every adapter item, which is why the
     * class uses a tall screen.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Every list screen here uses the same list id, so one helper serves the tabs, the wiki
     * fragment and the results screens.
     */
    private fun articles(activity: FragmentActivity) = activity.findViewById<RecyclerView>(R.id.list)

    @Test
    fun speciesChipsFilterTheFishGrid() {
        freshDatabase()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_category).performClick()
        idle()
        val list = articles(main)
        // Before any chip is tapped, the grid lists every yulei article in repository order.
        assertEquals(EncyclopediaRepository.byCategory("yulei").map { it.title }, list.texts(R.id.title))
        val chips = main.findViewById<ChipGroup>(R.id.species_chips)
        // Chips 1 to 3 are tapped in turn, with idle() after each tap so the grid refreshes. Sets
        // make the comparison ignore row order.
        val shown = (1..3).map { chips.getChildAt(it).performClick(); idle(); list.texts(R.id.title).toSet() }
        assertEquals(listOf(setOf("鲫鱼", "鲤鱼"), setOf("翘嘴", "鳜鱼"), setOf("马口")), shown)
    }

    @Test
    fun schoolShowsReadProgress_andKeyboardSearchOpensResults() {
        freshDatabase()
        EncyclopediaRepository.load(ctx)
        val read = EncyclopediaRepository.byCategory("jichu")
        // Opening an article marks it read. The test waits for the read status so the mark is
        // stored before the school tab counts progress.
        val detail = Robolectric.buildActivity(ArticleDetailActivity::class.java, ArticleDetailActivity.intent(ctx, read[0].id)).setup().get()
        waitFor { detail.findViewById<View>(R.id.tv_read_status).visibility == View.VISIBLE }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_center).performClick()
        // The ?: 0 covers the list not yet being found while the tab is still switching.
        waitFor { articles(main)?.childCount ?: 0 > 0 }
        val list = articles(main)
        // The school tab lists every category except yulei, in repository order.
        val names = EncyclopediaRepository.categories.filter { it.id != "yulei" }.map { it.name }
        assertEquals(names, list.texts(R.id.name))
        // Exactly one jichu article was read, so that row shows 1 out of the category's size.
        assertEquals("已读 1/${read.size}", list.texts(R.id.count)[names.indexOf("基础")])

        val search = main.findViewById<EditText>(R.id.search)
        search.setText("台钓")
        // The IME search action opens WikiArticlesActivity, titled with the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = Robolectric.buildActivity(WikiArticlesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        assertEquals("搜索：台钓", results.findViewById<MaterialToolbar>(R.id.toolbar).title)
        assertEquals(EncyclopediaRepository.search("台钓").map { it.title }, articles(results).texts(R.id.title))
    }

    @Test
    fun wikiListsCategories_andTypedTextOpensSearch() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WikiFragment()).commitNow()
        idle()
        assertEquals(EncyclopediaRepository.categories.map { it.name }, articles(host).texts(R.id.name))

        val search = host.findViewById<EditText>(R.id.search)
        search.setText("鲫")
        // Typing opens the search at once and clears the field, so the box is empty again after
        // setText.
        assertEquals("", search.text.toString())
        val results = Robolectric.buildActivity(WikiArticlesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        assertEquals(listOf("鲫鱼"), articles(results).texts(R.id.title))
    }

    @Test
    fun articleListOpensArticle_andNoMatchShowsMessage() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WikiFragment()).commitNow()
        idle()
        // Tapping the fourth category row (index 3) opens the article list for categories[3].
        articles(host).getChildAt(3).performClick()
        val list = Robolectric.buildActivity(WikiArticlesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        val cat = EncyclopediaRepository.categories[3]
        assertEquals(cat.name, list.findViewById<MaterialToolbar>(R.id.toolbar).title)
        assertEquals(EncyclopediaRepository.byCategory(cat.id).map { it.title }, articles(list).texts(R.id.title))
        // The empty message stays hidden while the list has results.
        assertEquals(View.GONE, list.findViewById<View>(R.id.empty_message).visibility)
        articles(list).getChildAt(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(EncyclopediaRepository.byCategory(cat.id)[0].id, opened.getStringExtra("id"))

        // Built directly for a query that matches no article, so the empty message must show.
        val none = Robolectric.buildActivity(WikiArticlesActivity::class.java,
            WikiArticlesActivity.intent(ctx, "", "搜索：无", true, "无此词")).setup().get()
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty_message).visibility)
    }

    @Test
    fun articleShowsTextsCoverReadMark_andTogglesFavourite() {
        freshDatabase()
        EncyclopediaRepository.load(ctx)
        // first() throws unless some article has a cover, and the opposite case is covered at the
        // end of the test.
        val article = EncyclopediaRepository.articles.first { it.cover.isNotBlank() }
        val act = Robolectric.buildActivity(ArticleDetailActivity::class.java, ArticleDetailActivity.intent(ctx, article.id)).setup().get()
        assertEquals(article.title, act.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.cover_card).visibility)
        val status = act.findViewById<TextView>(R.id.tv_read_status)
        waitFor { status.visibility == View.VISIBLE }
        // Opening the article marks it read, and exactly one read record (this article) should
        // exist.
        assertTrue(status.text.startsWith("已读 · 今天"))
        val dao = ctx.journalRepository().favoriteDao()
        assertEquals(listOf(article.id), runBlocking { ctx.journalRepository().readProgressDao().getAll() }.map { it.articleId })

        val fav = act.findViewById<TextView>(R.id.btn_fav)
        // Each favourite toggle writes to the database asynchronously, so the test waits for the
        // button text before checking the DAO.
        fav.performClick()
        waitFor { fav.text == "已收藏" }
        assertTrue(runBlocking { dao.isFavorite(article.id) })
        fav.performClick()
        waitFor { fav.text == "收藏" }
        assertFalse(runBlocking { dao.isFavorite(article.id) })

        // The log button opens TripEditorActivity.
        act.findViewById<View>(R.id.btn_log).performClick()
        assertEquals(TripEditorActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // An article with a blank cover hides the cover card.
        val plain = EncyclopediaRepository.articles.first { it.cover.isBlank() }
        val other = Robolectric.buildActivity(ArticleDetailActivity::class.java, ArticleDetailActivity.intent(ctx, plain.id)).setup().get()
        assertEquals(View.GONE, other.findViewById<View>(R.id.cover_card).visibility)
    }

    @Test
    fun faqAndAboutShowTheirTexts() {
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val items = faq.findViewById<LinearLayout>(R.id.faq_list)
        // The FAQ list has three entries, and the second one's question text is checked.
        assertEquals(3, items.childCount)
        assertEquals("如何收藏文章？", items.getChildAt(1).findViewById<TextView>(R.id.faq_q).text.toString())
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("版本 1.0.0", about.findViewById<TextView>(R.id.about_version).text.toString())
    }
}

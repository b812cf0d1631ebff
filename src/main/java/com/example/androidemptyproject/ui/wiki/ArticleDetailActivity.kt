/*
 * Shows one encyclopedia article looked up by the id in the launching intent, and closes at once
 * if no article matches. onCreate fills the title, meta line, formatted body and optional cover,
 * then wires the buttons. Favorite and read state are read and written through the journal
 * repository's DAOs inside lifecycleScope coroutines. Opening the page records a read, and so does
 * the read button; both paths end in updateReadUi.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FavoriteEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.ArticleHtml
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

/** 百科详情：插画封面 + 阅读抬头 + 图文排版。 */
class ArticleDetailActivity : AppCompatActivity() {

    /**
     * A missing extra leaves this empty, and the lookup below then fails.
     */
    private var articleId: String = ""
    /**
     * These are set in onCreate before any recordRead coroutine starts, so updateReadUi never sees
     * them unset; when the article is missing, onCreate returns before launching one.
     */
    private lateinit var tvReadStatus: TextView
    private lateinit var btnRead: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)

        articleId = intent.getStringExtra(EXTRA_ID).orEmpty()
        EncyclopediaRepository.load(this)
        // finish() alone does not stop onCreate, so the return is needed to skip setup that would
        // use the missing article.
        val article = EncyclopediaRepository.byId(articleId) ?: run {
            finish()
            return
        }

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.article_toolbar_title)
        toolbar.setNavigationOnClickListener { finish() }

        val container = findViewById<ViewGroup>(R.id.content)
        val view = layoutInflater.inflate(R.layout.activity_article_detail, container, false)
        container.addView(view)

        view.findViewById<TextView>(R.id.title).text = article.title
        view.findViewById<TextView>(R.id.article_category).text = article.category

        val min = EncyclopediaRepository.readingMinutes(article)
        // Only the first two tags are joined, so tags a, b, c give "a · b"; with no tags, the
        // blank result falls back to the category.
        val tags = article.tags.take(2).joinToString(" · ")
        view.findViewById<TextView>(R.id.article_read_meta).text =
            getString(R.string.article_meta_format, getString(R.string.read_minutes, min), tags.ifBlank { article.category })

        view.findViewById<TextView>(R.id.summary).text = article.summary
        view.findViewById<TextView>(R.id.article_body).text =
            ArticleHtml.toSpanned(article.content)

        val coverCard = view.findViewById<View>(R.id.cover_card)
        // A null bitmap hides the whole cover card.
        EncyclopediaRepository.coverBitmap(this, article.cover)?.let {
            view.findViewById<ImageView>(R.id.cover).setImageBitmap(it)
        } ?: run { coverCard.visibility = View.GONE }

        tvReadStatus = view.findViewById(R.id.tv_read_status)
        btnRead = view.findViewById(R.id.btn_read)
        val btnFav = view.findViewById<TextView>(R.id.btn_fav)
        // Sets the initial favorite label from stored state; toggleFavorite overwrites it after
        // each click.
        lifecycleScope.launch {
            val dao = journalRepository().favoriteDao()
            val isFav = dao.isFavorite(articleId)
            btnFav.text = if (isFav) "已收藏" else "收藏"
        }
        btnFav.setOnClickListener {
            lifecycleScope.launch { toggleFavorite(this@ArticleDetailActivity, btnFav) }
        }
        btnRead.setOnClickListener {
            lifecycleScope.launch { recordRead() }
        }
        view.findViewById<TextView>(R.id.btn_log).setOnClickListener {
            startActivity(TripEditorActivity.intent(this, title = article.title))
        }

        lifecycleScope.launch { recordRead() }
    }

    private suspend fun toggleFavorite(activity: AppCompatActivity, button: TextView) {
        val dao = activity.journalRepository().favoriteDao()
        // The new state inverts what the DAO reports now, so the stored row, not the button text,
        // decides the toggle.
        val fav = !dao.isFavorite(articleId)
        if (fav) dao.insert(FavoriteEntity(articleId)) else dao.delete(articleId)
        button.text = if (fav) "已收藏" else "收藏"
    }

    private suspend fun recordRead() {
        val dao = journalRepository().readProgressDao()
        dao.mark(ReadProgressEntity(articleId = articleId))
        // Reads the stored time back after marking; if no row matches, the current clock is shown
        // instead.
        val at = dao.getAll().find { it.articleId == articleId }?.readAt ?: System.currentTimeMillis()
        updateReadUi(at)
    }

    private fun updateReadUi(readAtMillis: Long) {
        tvReadStatus.visibility = View.VISIBLE
        tvReadStatus.text = getString(
            R.string.article_read_status,
            ReadTimeFormat.formatReadAt(readAtMillis),
        )
        btnRead.text = getString(R.string.article_marked_read)
        btnRead.alpha = 0.85f
    }

    companion object {
        /**
         * The same key is used by intent() and by the read in onCreate.
         */
        private const val EXTRA_ID = "id"
        fun intent(context: Context, articleId: String) = Intent(context, ArticleDetailActivity::class.java)
            .putExtra(EXTRA_ID, articleId)
    }
}

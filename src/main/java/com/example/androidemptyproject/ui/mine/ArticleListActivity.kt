/*
 * Lists encyclopedia articles from either the favourites or the reading history, chosen by the
 * mode extra. onCreate wires the toolbar, the empty-state panel and an adapter that reads the
 * `rows` field on every bind. onResume rebuilds `rows` in a coroutine and then notifies the
 * adapter. Because the adapter keeps no copy, `rows` must be replaced before notifyDataSetChanged
 * is called. After that, exactly one of the empty panel and the list is shown.
 */
package com.example.androidemptyproject.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

/** 我的收藏（mode "fav"）或阅读记录（mode "read"，新读的在前并带阅读时间）。 */
class ArticleListActivity : AppCompatActivity() {
    /**
     * Lazy, so the intent is read only when first needed. Any mode other than exactly "fav",
     * including a missing extra, is treated as reading history.
     */
    private val fav by lazy { intent.getStringExtra(EXTRA_MODE) == "fav" }
    // Each row is an article with its meta line: the category for favourites, the read time for history.
    private var rows: List<Pair<Article, String>> = emptyList()
    /**
     * Assigned in onCreate; onResume uses it, and onResume always runs after onCreate.
     */
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_article_list)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = if (fav) "我的收藏" else "阅读记录"
            setNavigationOnClickListener { finish() }
        }
        // The panel is only filled in here; whether it shows is decided in onResume once the rows
        // are known.
        TabVisuals.setupEmptyState(
            findViewById(R.id.empty_panel),
            if (fav) R.drawable.ic_empty_favorite else R.drawable.ic_empty_read_history,
            getString(if (fav) R.string.empty_fav_title else R.string.empty_read_title),
            getString(if (fav) R.string.empty_fav_message else R.string.empty_read_message),
            emptyList(),
        )
        list = findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        // The adapter indexes the activity's `rows` field directly, so the list always reflects
        // whatever that field holds at bind time.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // The holder caches no views, so each bind looks its TextViews up by id.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                layoutInflater.inflate(R.layout.item_article_read, parent, false)
            ) {}

            // The meta string goes into the read_at view in both modes. It holds the category for
            // favourites and the formatted read time for history.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val (article, meta) = rows[position]
                holder.itemView.findViewById<TextView>(R.id.title).text = article.title
                holder.itemView.findViewById<TextView>(R.id.summary).text = article.summary
                holder.itemView.findViewById<TextView>(R.id.read_at).text = meta
                // The listener is replaced on each bind, so a recycled row always opens the
                // article it currently shows.
                holder.itemView.setOnClickListener {
                    startActivity(ArticleDetailActivity.intent(this@ArticleListActivity, article.id))
                }
            }

            override fun getItemCount() = rows.size
        }
    }

    /** Reloads on every return, so an article read or (un)favourited meanwhile shows here. */
    override fun onResume() {
        super.onResume()
        // The coroutine is tied to the activity's lifecycle, so a reload still running when the
        // activity is destroyed is cancelled.
        lifecycleScope.launch {
            val repo = journalRepository()
            // This load runs before any byId lookup below, which needs the articles loaded to
            // resolve ids.
            EncyclopediaRepository.load(this@ArticleListActivity)
            // Both DAOs list newest first; ids no longer in the encyclopedia are skipped.
            rows = if (fav) {
                // Example: favourites for ids a and b, where b has no article, give one row
                // (article a, its category). The DAO's order is kept.
                repo.favoriteDao().getAll().mapNotNull { f -> EncyclopediaRepository.byId(f.articleId)?.let { it to it.category } }
            } else {
                // Each history entry's readAt millis become "今天 HH:mm" for today or "M月d日 HH:mm"
                // otherwise, via ReadTimeFormat.
                repo.readProgressDao().getAll().mapNotNull { r ->
                    EncyclopediaRepository.byId(r.articleId)?.let { it to ReadTimeFormat.formatReadAt(r.readAt) }
                }
            }
            // The whole list is rebound, since `rows` was replaced wholesale rather than edited.
            list.adapter?.notifyDataSetChanged()
            // With zero rows the panel shows and the list hides; otherwise the reverse.
            findViewById<View>(R.id.empty_panel).isVisible = rows.isEmpty()
            list.isVisible = rows.isNotEmpty()
        }
    }

    companion object {
        private const val EXTRA_MODE = "mode"
        /**
         * The mode string is passed as given; only "fav" selects favourites.
         */
        fun intent(context: Context, mode: String) = Intent(context, ArticleListActivity::class.java)
            .putExtra(EXTRA_MODE, mode)
    }
}

/*
 * Lists encyclopedia articles either for one category or for a search query, chosen by a boolean
 * extra. The list is built once, synchronously, in onCreate after the encyclopedia is loaded. An
 * empty result shows the empty message, and tapping an article opens its detail screen.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.ArticleAdapter
import com.google.android.material.appbar.MaterialToolbar

/** 一个门系的文章，或搜索结果。 */
class WikiArticlesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wiki_articles)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // If no title extra was given, the toolbar title is set to null.
        toolbar.title = intent.getStringExtra(EXTRA_TITLE)
        toolbar.setNavigationOnClickListener { finish() }

        // The encyclopedia must be loaded before search or byCategory can return articles.
        EncyclopediaRepository.load(this)
        // When the search flag is set, the query is used and the category extra is ignored.
        // Example: a blank query like "  " matches nothing (RulesTest checks this), so the empty
        // message shows.
        val items = if (intent.getBooleanExtra(EXTRA_SEARCH, false)) {
            EncyclopediaRepository.search(intent.getStringExtra(EXTRA_QUERY).orEmpty())
        } else {
            EncyclopediaRepository.byCategory(intent.getStringExtra(EXTRA_CATEGORY).orEmpty())
        }
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        // The adapter receives the finished list once; it is never reloaded on resume.
        list.adapter = ArticleAdapter(items) { startActivity(ArticleDetailActivity.intent(this, it.id)) }
        // The empty message shows only for zero items; the list view itself is left visible.
        findViewById<View>(R.id.empty_message).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val EXTRA_CATEGORY = "category_id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_SEARCH = "is_search"
        private const val EXTRA_QUERY = "query"
        /**
         * A categoryId is required even for searches, where it goes unused. searchQuery defaults
         * to empty for category lists.
         */
        fun intent(context: Context, categoryId: String, title: String, isSearch: Boolean, searchQuery: String = "") =
            Intent(context, WikiArticlesActivity::class.java)
                .putExtra(EXTRA_CATEGORY, categoryId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SEARCH, isSearch)
                .putExtra(EXTRA_QUERY, searchQuery)
    }
}

/*
 * Lists every encyclopedia category except the one with id "yulei", shows how many of each
 * category's articles are already read, and opens the article list for a category when its row is
 * tapped. onViewCreated loads the repository and attaches an empty adapter. A lifecycleScope
 * coroutine then reads all read-progress records, counts the matching article ids per category and
 * submits the rows. The search field's IME search action opens the same article activity in search
 * mode with the trimmed query. Each row looks its category up again by id when it is bound.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Category
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.launch

/**
 * 入门 Tab — 门系列表及各门系的阅读进度。点门系后跳到该门系下的文章列表。
 */
class SchoolFragment : Fragment(R.layout.fragment_wiki) {

    /**
     * Display row for one category: progress is the number of read articles and total is the
     * category's articleCount.
     */
    data class SchoolRow(val categoryId: String, val name: String, val desc: String,
                         val progress: Int, val total: Int) {
        /**
         * Copies id, name, desc and articleCount from the category and takes the read count from
         * the caller.
         */
        constructor(c: Category, done: Int) : this(c.id, c.name, c.desc, done, c.articleCount)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TabVisuals.bindBackground(view, R.drawable.bg_tab_school)
        TabVisuals.bindBanner(
            view.findViewById(R.id.tab_banner),
            R.drawable.img_tab_promo_school,
            R.string.banner_school_title,
            R.string.banner_school_sub
        )

        val list = view.findViewById<RecyclerView>(R.id.list)
        val search = view.findViewById<EditText>(R.id.search)

        // Must run before categories and byCategory are read below and inside the adapter.
        EncyclopediaRepository.load(requireContext())

        // Starts with no rows; the coroutine below fills them once the progress query returns.
        val adapter = SchoolPathAdapter(emptyList()) { cat ->
            startActivity(WikiArticlesActivity.intent(requireContext(), cat.id, cat.name, isSearch = false))
        }
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        lifecycleScope.launch {
            // A set collapses duplicate progress records to one id and gives fast contains checks.
            // Example: read ids {a1, a3} and category articles a1, a2, a3 give done = 2.
            val done = journalRepository(requireContext()).readProgressDao().getAll().map { it.articleId }.toSet()
            // 每个门系（鱼类除外）统计已读文章数
            val rows = EncyclopediaRepository.categories
                .filter { it.id != "yulei" }
                .map { cat ->
                    SchoolRow(
                        c = cat,
                        done = EncyclopediaRepository.byCategory(cat.id).count { done.contains(it.id) }
                    )
                }
            // Replaces the whole row list.
            adapter.submit(rows)
        }

        search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Null text becomes "", and a query of only spaces trims to empty and is ignored.
                // The action still returns true, so the search key press is consumed either way.
                val q = v.text?.toString().orEmpty().trim()
                if (q.isNotEmpty()) {
                    // An empty category id is passed in search mode, and the title is the query
                    // with a prefix.
                    startActivity(WikiArticlesActivity.intent(requireContext(), "", "搜索：$q", isSearch = true, searchQuery = q))
                }
                true
            } else false
        }
    }

    private class SchoolPathAdapter(
        private var rows: List<SchoolRow>,
        private val onClick: (Category) -> Unit
    ) : RecyclerView.Adapter<SchoolPathAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.name)
            val desc: TextView = v.findViewById(R.id.desc)
            val count: TextView = v.findViewById(R.id.count)
            val progress: ProgressBar = v.findViewById(R.id.progress)
        }

        /**
         * notifyDataSetChanged rebinds every visible row.
         */
        fun submit(list: List<SchoolRow>) { rows = list; notifyDataSetChanged() }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_school_path, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val r = rows[position]
            holder.name.text = r.name
            holder.desc.text = r.desc
            holder.count.text = "已读 ${r.progress}/${r.total}"
            // Setting max before progress stops the progress value being clamped to an older,
            // smaller max.
            holder.progress.max = r.total
            holder.progress.progress = r.progress
            // If no category with this id exists, the method returns before attaching a click
            // listener.
            val cat = EncyclopediaRepository.categories.firstOrNull { it.id == r.categoryId } ?: return
            holder.itemView.setOnClickListener { onClick(cat) }
        }

        override fun getItemCount() = rows.size
    }
}

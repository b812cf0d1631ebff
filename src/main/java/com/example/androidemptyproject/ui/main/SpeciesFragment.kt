/*
 * Shows the articles of category "yulei" in a two-column grid, with a row of chips built in code
 * to filter them. Each chip calls applyFilter with its key. The key "all" shows every article, and
 * any other key keeps articles whose tags, summary or title contain it as a substring. Tapping a
 * card opens the article detail by id.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.ArticleAdapter
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * 图鉴 Tab — 鱼类卡片，可按标签、摘要或标题过滤。
 */
class SpeciesFragment : Fragment(R.layout.fragment_species) {

    /**
     * Assigned in onViewCreated before the first applyFilter call, which reads it.
     */
    private lateinit var adapter: ArticleAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TabVisuals.bindBackground(view, R.drawable.bg_tab_wiki)
        TabVisuals.bindBanner(
            view.findViewById(R.id.tab_banner),
            R.drawable.img_tab_promo_wiki,
            R.string.banner_species_title,
            R.string.banner_species_sub
        )

        EncyclopediaRepository.load(requireContext())
        val list = view.findViewById<RecyclerView>(R.id.list)
        adapter = ArticleAdapter(emptyList()) { a ->
            startActivity(ArticleDetailActivity.intent(requireContext(), a.id))
        }
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.adapter = adapter

        val chips = view.findViewById<ChipGroup>(R.id.species_chips)
        // Each pair is a chip label and its match key; "all" is a special key that disables
        // filtering.
        val filters = listOf("全部" to "all", "淡水常见" to "淡水", "掠食" to "掠食", "溪流" to "溪")
        filters.forEach { (label, key) ->
            val chip = Chip(requireContext()).apply {
                text = label
                // The checked state is only visual and is never read by applyFilter.
                isCheckable = true
                setOnClickListener { applyFilter(key) }
            }
            chips.addView(chip)
        }
        // Fills the grid with the unfiltered list on first display.
        applyFilter("all")
    }

    private fun applyFilter(key: String) {
        // Starts from the full list every time, so filters replace each other instead of stacking.
        val all = EncyclopediaRepository.byCategory("yulei")
        // Matching is a plain substring test, so the key "溪" also matches a tag "溪流".
        val filtered = if (key == "all") all else all.filter { a ->
            a.tags.any { it.contains(key) } || a.summary.contains(key) || a.title.contains(key)
        }
        adapter.submit(filtered)
    }
}

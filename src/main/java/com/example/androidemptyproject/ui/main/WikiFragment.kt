/*
 * Shows the encyclopedia's categories as a list and opens the articles screen either for a tapped
 * category or as a search. The view is set up in onViewCreated: it loads the repository first,
 * then builds the adapter from its categories. A text watcher on the search field decides what to
 * do on each edit. A blank field restores the full category list. Non-blank text starts a search
 * on the articles screen and then clears the field.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.CategoryAdapter
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity

class WikiFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wiki, container, false)
    }

    /**
     * Assigned in onViewCreated before the text watcher is added, so the watcher can always read
     * it.
     */
    private lateinit var adapter: CategoryAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets this tab's background drawable and fills the banner view with its image, title and
        // subtitle.
        TabVisuals.bindBackground(view, R.drawable.bg_tab_wiki)
        TabVisuals.bindBanner(view.findViewById<View>(R.id.tab_banner), R.drawable.img_tab_promo_wiki, R.string.banner_wiki_title, R.string.banner_wiki_sub)
        val recycler = view.findViewById<RecyclerView>(R.id.list)
        val searchEdit = view.findViewById<EditText>(R.id.search)

        // The repository must be loaded before categories is read for the adapter below.
        EncyclopediaRepository.load(requireContext())
        // Tapping a category opens the articles screen with that category's id and name, with the
        // flag false. A search passes true instead.
        adapter = CategoryAdapter(EncyclopediaRepository.categories) { cat ->
            startActivity(WikiArticlesActivity.intent(requireContext(), cat.id, cat.name, false))
        }
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        // Only afterTextChanged does any work. It runs after every change to the field, including
        // the text set from code.
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty string, so the blank check below also covers
                // it.
                val q = s?.toString().orEmpty()
                // Whitespace-only input such as "  " counts as blank, so it restores the full
                // category list instead of searching.
                if (q.isBlank()) {
                    adapter.submit(EncyclopediaRepository.categories)
                } else {
                    EncyclopediaRepository.search(q)
                    // Route to articles screen with query
                    startActivity(WikiArticlesActivity.intent(requireContext(), "", "搜索：" + q, true, q))
                    // Clearing the field fires afterTextChanged again with "". That call takes the
                    // blank branch and resubmits the full category list.
                    searchEdit.setText("")
                }
            }
        })
    }
}

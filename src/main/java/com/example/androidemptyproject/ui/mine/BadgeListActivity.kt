/*
 * Builds a badge wall inside the shared toolbar-plus-content layout. A coroutine tied to the
 * activity's lifecycle loads the journal repository and the encyclopedia. It then counts the
 * articles read in the "yulei" category. These counts, together with trips, catches, spots and
 * notes, go to BadgeCalculator. The result fills a summary line with unlocked/total and a
 * two-column grid.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.BadgeGridAdapter
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class BadgeListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = "勋章墙"
            setNavigationOnClickListener { finish() }
        }

        val content = findViewById<ViewGroup>(R.id.content)
        // Inflated with attachToRoot false so the content container's layout params apply. The
        // next line then adds the view explicitly.
        val wallView = layoutInflater.inflate(R.layout.activity_badge_wall, content, false)
        content.addView(wallView)

        val summary = wallView.findViewById<TextView>(R.id.badge_summary)
        val grid = wallView.findViewById<RecyclerView>(R.id.badge_grid)
        grid.layoutManager = GridLayoutManager(this, 2)

        // The coroutine is cancelled if the activity is destroyed. Until it completes, the summary
        // and grid stay empty.
        lifecycleScope.launch {
            val repo = journalRepository()
            // The articles must be loaded before they are filtered below.
            EncyclopediaRepository.load(this@BadgeListActivity)

            val readDao = repo.readProgressDao()
            // Turned into a set so that repeated entries for the same article count once.
            val readIds = readDao.getAll().map { it.articleId }.toSet()
            // Counts only articles in "yulei" whose id has been read. For example, three such
            // articles with two of them in readIds gives 2.
            val yuleiRead = EncyclopediaRepository.articles
                .count { it.categoryId == "yulei" && it.id in readIds }

            val badges = BadgeCalculator.compute(
                endedTrips = repo.getTrips(endedOnly = true),
                catches = repo.allCatches(),
                spotCount = repo.spotCount(),
                readHistory = repo.readProgressDao().getAll(),
                floatNoteCount = repo.floatNoteCount(),
                yuleiReadCount = yuleiRead,
            )
            val unlocked = BadgeCalculator.unlockedCount(badges)
            // Fills the format string with the number of unlocked badges and the total number of
            // computed badges, such as 4 of 12.
            summary.text = getString(R.string.badge_wall_summary, unlocked, badges.size)
            grid.adapter = BadgeGridAdapter(badges)
        }
    }
}

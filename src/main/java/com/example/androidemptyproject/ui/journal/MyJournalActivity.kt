/*
 * Shows the user's trips, excluding planned ones, as a filterable list in which each row carries a
 * one-line catch summary. loadData runs in lifecycleScope on create and on every resume: it
 * refetches trips and catches from the repository, rebuilds tripMeta and then calls applyFilter.
 * applyFilter narrows allTrips by the current filter key, submits the result to the adapter and
 * toggles the empty panel. The adapter reads summaries through catchLine, so tripMeta is filled
 * before each submit. Filter chips only change the key and reapply it, without reloading.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.ui.adapters.TripAdapter
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch
import java.util.Calendar

/** 我的日记：筛选 + 行程列表。 */
class MyJournalActivity : AppCompatActivity() {
    private lateinit var adapter: TripAdapter
    private var allTrips: List<TripEntity> = emptyList()
    /**
     * Holds one of the chip keys; any key other than draft, ended or month falls to the else
     * branch and shows every trip.
     */
    private var filter = "all"
    /**
     * Built from the grouped catches, e.g. catches (A, 3) and (B, 1) for one trip give "A 3尾 · B
     * 1尾".
     */
    private val tripMeta = LinkedHashMap<Long, String>()   // tripId → 收获摘要

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_journal)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.my_journal_title)
            setNavigationOnClickListener { finish() }
        }

        // The row click opens the detail screen by trip id only, so the detail screen receives no
        // entity data.
        adapter = TripAdapter(emptyList(), ::catchLine) { trip ->
            startActivity(TripDetailActivity.intent(this, trip.id))
        }
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@MyJournalActivity)
            adapter = this@MyJournalActivity.adapter
        }

        buildFilterChips()
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            startActivity(TripEditorActivity.intent(this))
        }
        findViewById<TextView>(R.id.btn_stats).setOnClickListener {
            startActivity(Intent(this, StatsActivity::class.java))
        }
        loadData()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Runs once from onCreate; calling it again would append a second set of chips to the bar.
     */
    private fun buildFilterChips() {
        val bar = findViewById<LinearLayout>(R.id.filters)
        val options = listOf(
            "全部" to "all", "本月" to "month", "已结束" to "ended", "草稿" to "draft",
        )
        options.forEach { (label, key) ->
            val chip = layoutInflater.inflate(R.layout.item_filter_chip, bar, false) as TextView
            chip.text = label
            chip.setOnClickListener {
                filter = key
                applyFilter()
            }
            bar.addView(chip)
        }
    }

    private fun loadData() {
        lifecycleScope.launch {
            val repo = journalRepository(this@MyJournalActivity)
            allTrips = repo.getTrips()
                .filter { it.status != "planned" }   // 排除计划中的行程
            val allCatches = repo.allCatches()
            val byTrip = allCatches.groupBy { it.tripId }
            // Cleared so that only trips from this load keep summaries.
            tripMeta.clear()
            allTrips.forEach { t ->
                val tops = byTrip[t.id].orEmpty()
                tripMeta[t.id] = if (tops.isEmpty()) "无收获记录"
                else tops.joinToString(" · ") { "${it.species} ${it.count}尾" }
            }
            applyFilter()
        }
    }

    private fun applyFilter() {
        // Today's month and year are read before the loop, because the "month" branch overwrites
        // this same Calendar with each trip's time.
        val cal = Calendar.getInstance()
        val nowMonth = cal.get(Calendar.MONTH)
        val nowYear = cal.get(Calendar.YEAR)
        val shown = allTrips.filter { t ->
            when (filter) {
                "draft" -> t.status == "draft"
                "ended" -> t.status == "ended"
                "month" -> {
                    cal.timeInMillis = t.dateMillis
                    // The year is also compared so that a trip from the same month of another year
                    // is excluded.
                    cal.get(Calendar.MONTH) == nowMonth && cal.get(Calendar.YEAR) == nowYear
                }
                else -> true
            }
        }
        adapter.submit(shown)
        findViewById<View>(R.id.empty_panel).visibility =
            if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Returns "—" for any trip id that has no entry in tripMeta.
     */
    private fun catchLine(trip: TripEntity): String = tripMeta[trip.id] ?: "—"
}

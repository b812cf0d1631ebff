/*
 * Shows one list that switches between saved fishing spots and planned trips, using filter chips
 * that set `mode` and swap the RecyclerView's adapter. `onViewCreated` builds both adapters, the
 * chips, the floating button and the empty-state panel once. `onResume` and every chip tap call
 * `load`, which reads the repository in `lifecycleScope`, submits the result to the adapter for
 * the current mode, and shows either the list or the empty panel. In spot mode, `load` first
 * rebuilds `tripStats`, which the spot adapter reads through `statsFor` when it formats each row.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.ui.adapters.SpotAdapter
import com.example.androidemptyproject.ui.adapters.TripAdapter
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.ui.journal.TripPlanCreateActivity
import com.example.androidemptyproject.ui.spot.SpotDetailActivity
import com.example.androidemptyproject.ui.spot.SpotEditorActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch

class SpotFragment : Fragment(R.layout.fragment_spot) {
    /**
     * Holds "spot" or "plan"; the floating button, `bindMode` and `load` treat any value other
     * than "plan" as spot mode.
     */
    private var mode = "spot"
    /**
     * Both adapters are assigned in `onViewCreated`, which runs before the `onResume` call that
     * first triggers `load`.
     */
    private lateinit var spotAdapter: SpotAdapter
    private lateinit var planAdapter: TripAdapter
    // Spot id to (trip count, total catch weight in kg)
    private var tripStats: Map<Long, Pair<Int, Double>> = emptyMap()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_spot)
        TabVisuals.bindBanner(
            view.findViewById(R.id.tab_banner),
            R.drawable.img_tab_promo_spot,
            R.string.banner_spot_title,
            R.string.banner_spot_sub,
        )
        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        // The stats callback reads `tripStats` when a row is bound, so rows show whatever the
        // latest `load` computed.
        spotAdapter = SpotAdapter(
            emptyList(),
            { spot -> statsFor(spot) },
            { spot -> startActivity(SpotDetailActivity.intent(requireContext(), spot.id)) },
        )
        // Every plan row gets the same fixed label instead of per-trip text.
        planAdapter = TripAdapter(
            emptyList(),
            { "计划出钓" },
            { trip -> startActivity(TripDetailActivity.intent(requireContext(), trip.id)) },
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = spotAdapter
        val filters = view.findViewById<LinearLayout>(R.id.spot_mode_filters)
        // Each chip captures its own key; tapping a chip runs `bindMode` even if that mode is
        // already active, which reloads the list.
        listOf("钓点" to "spot", "计划" to "plan").forEach { (label, key) ->
            filters.addView((layoutInflater.inflate(R.layout.item_filter_chip, filters, false) as TextView).apply {
                text = label
                setOnClickListener {
                    mode = key
                    bindMode()
                }
            })
        }
        view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            if (mode == "plan") {
                startActivity(Intent(requireContext(), TripPlanCreateActivity::class.java))
            } else {
                startActivity(SpotEditorActivity.intent(requireContext()))
            }
        }
        // The primary action opens the spot editor in both modes.
        TabVisuals.setupEmptyState(
            view.findViewById(R.id.empty_panel),
            R.drawable.img_empty_spot,
            getString(R.string.empty_spot_title),
            getString(R.string.empty_spot_message),
            listOf("水深底质", "饵料经验", "出钓评分"),
            getString(R.string.empty_spot_primary),
            onPrimary = { startActivity(SpotEditorActivity.intent(requireContext())) },
        )
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun bindMode() {
        // Returns early if the fragment's view no longer exists.
        val list = view?.findViewById<RecyclerView>(R.id.list) ?: return
        list.adapter = if (mode == "plan") planAdapter else spotAdapter
        // Reloads after the swap so the adapter now showing gets fresh data and the empty panel
        // matches that mode.
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            val repository = requireContext().journalRepository()
            if (mode != "plan") {
                val spots = repository.getSpots()
                val trips = repository.getTrips(true)
                val catches = repository.allCatches()
                // For example, spot 5 with trips 11 and 12 whose catches weigh 2.5 kg, unknown and
                // 1.0 kg maps to 5 to (2, 3.5); a missing weight counts as zero.
                tripStats = spots.associate { spot ->
                    val spotTrips = trips.filter { it.spotId == spot.id }
                    val tripIds = spotTrips.map { it.id }.toSet()
                    spot.id to (spotTrips.size to catches.filter { it.tripId in tripIds }.sumOf { it.weightKg ?: 0.0 })
                }
                // `tripStats` is assigned before `submit`, so rows bound after the submit see the
                // new totals.
                spotAdapter.submit(spots)
                toggleEmpty(spots.isEmpty())
            } else {
                val plans = repository.getPlannedTrips()
                planAdapter.submit(plans)
                toggleEmpty(plans.isEmpty())
            }
        }
    }

    private fun toggleEmpty(empty: Boolean) {
        // The safe calls skip the update if the view is gone by the time the coroutine finishes.
        view?.findViewById<View>(R.id.empty_panel)?.isVisible = empty
        view?.findViewById<RecyclerView>(R.id.list)?.isVisible = !empty
    }

    private fun statsFor(spot: SpotEntity): String {
        // A spot with no entry in the map shows 0 trips and 0.0 kg; a weight such as 3.46 is
        // printed with one decimal as 3.5.
        val (count, weight) = tripStats[spot.id] ?: (0 to 0.0)
        return "出钓 $count 次 · 累计 ${"%.1f".format(weight)} kg · 评分 ${spot.rating}"
    }
}

/*
 * Creates or edits a trip and its catch rows on one screen. A positive id extra means edit: saved
 * spots, then the trip and its catches, are loaded in a coroutine and fill the form; otherwise the
 * form starts from TripEntity defaults. Both save buttons call the same save with status draft or
 * ended. save requires a spot name, rebuilds each catch from its row, links the trip to a saved
 * spot with the same name and finishes after the repository's saveTrip returns.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class TripEditorActivity : AppCompatActivity() {

    // The loaded trip, so an edit keeps its id, date and createdAt; a new trip starts from the defaults.
    private var trip = TripEntity()
    /**
     * Filled by the coroutine in onCreate; until then, save links no trip to a spot.
     */
    private var spots: List<SpotEntity> = emptyList()
    /**
     * Every child is a catch row whose tag is the CatchEntity it was built from.
     */
    private lateinit var container: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        // 0 when the extra is absent, which the code treats as a new trip.
        val tripId = intent.getLongExtra(EXTRA_ID, 0L)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = if (tripId > 0) "编辑渔记" else "记一笔"
            setNavigationOnClickListener { finish() }
        }
        layoutInflater.inflate(R.layout.activity_trip_editor, findViewById(R.id.content), true)
        val spot = findViewById<MaterialAutoCompleteTextView>(R.id.spot_picker)
        val duration = findViewById<TextInputEditText>(R.id.duration)
        val method = findViewById<TextInputEditText>(R.id.method)
        val bait = findViewById<TextInputEditText>(R.id.bait)
        val period = findViewById<TextInputEditText>(R.id.period)
        val remark = findViewById<TextInputEditText>(R.id.remark)
        container = findViewById(R.id.catches_container)
        // An article's title goes into the remark.
        intent.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotEmpty() }?.let { remark.setText(it) }

        lifecycleScope.launch {
            val repository = journalRepository()
            spots = repository.getSpots()
            spot.setAdapter(ArrayAdapter(this@TripEditorActivity, android.R.layout.simple_list_item_1, spots.map { it.name }))
            // If no trip has that id, trip keeps its defaults and the form stays blank.
            if (tripId > 0) repository.getTripWithCatches(tripId)?.let { w ->
                trip = w.trip
                // filter=false keeps the suggestion list from opening when the text is set.
                spot.setText(w.trip.spotNameSnapshot, false)
                duration.setText(w.trip.durationMinutes.toString())
                method.setText(w.trip.method)
                bait.setText(w.trip.bait)
                period.setText(w.trip.timePeriod)
                remark.setText(w.trip.remark)
                w.catches.forEach(::addCatchRow)
            }
        }

        fun save(status: String) {
            val name = spot.text?.toString().orEmpty().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, "请填写钓点或目的地", Toast.LENGTH_SHORT).show()
                return
            }
            // Each row keeps the catch it was made from, so a loaded catch is replaced, not duplicated.
            val catches = container.children.map { row ->
                (row.tag as CatchEntity).copy(
                    species = row.findViewById<TextInputEditText>(R.id.species).text?.toString().orEmpty().trim(),
                    count = row.findViewById<TextInputEditText>(R.id.count).text?.toString()?.toIntOrNull() ?: 1,
                    totalWeightKg = row.findViewById<TextInputEditText>(R.id.weight).text?.toString()?.toDoubleOrNull(),
                    released = row.findViewById<CheckBox>(R.id.released).isChecked,
                )
            }.toList()
            lifecycleScope.launch {
                journalRepository().saveTrip(
                    trip.copy(
                        // A name picked from (or typed as) a saved spot links the trip to it.
                        spotId = spots.firstOrNull { it.name == name }?.id,
                        spotNameSnapshot = name,
                        durationMinutes = duration.text?.toString()?.toIntOrNull() ?: 0,
                        method = method.text?.toString().orEmpty(),
                        bait = bait.text?.toString().orEmpty(),
                        timePeriod = period.text?.toString().orEmpty(),
                        remark = remark.text?.toString().orEmpty(),
                        status = status,
                    ),
                    catches,
                )
                // The screen closes only after saveTrip returns.
                finish()
            }
        }
        // A new row starts from CatchEntity defaults: id 0 and count 1.
        findViewById<MaterialButton>(R.id.btn_add_catch).setOnClickListener { addCatchRow(CatchEntity()) }
        findViewById<MaterialButton>(R.id.btn_save_draft).setOnClickListener { save("draft") }
        findViewById<MaterialButton>(R.id.btn_save_ended).setOnClickListener { save("ended") }
    }

    private fun addCatchRow(c: CatchEntity) {
        val row = layoutInflater.inflate(R.layout.item_catch_editor, container, false)
        row.tag = c
        row.findViewById<TextInputEditText>(R.id.species).setText(c.species)
        row.findViewById<TextInputEditText>(R.id.count).setText(c.count.toString())
        // Only totalWeightKg is shown, so a catch with just singleWeightKg shows an empty weight
        // field.
        row.findViewById<TextInputEditText>(R.id.weight).setText(c.totalWeightKg?.toString().orEmpty())
        row.findViewById<CheckBox>(R.id.released).isChecked = c.released
        container.addView(row)
    }

    companion object {
        private const val EXTRA_ID = "id"
        private const val EXTRA_TITLE = "title"

        /**
         * tripId 0 opens a new trip; a non-empty title becomes the initial remark.
         */
        fun intent(context: Context, tripId: Long = 0L, title: String = ""): Intent =
            Intent(context, TripEditorActivity::class.java)
                .putExtra(EXTRA_ID, tripId)
                .putExtra(EXTRA_TITLE, title)
    }
}

/*
 * Shows one fishing spot with its trips, and offers edit and delete. onCreate reads the spot id,
 * puts the detail layout into the toolbar screen, and wires the trip adapter and both buttons.
 * onResume reloads the spot and its trips from the journal repository on every visit. `spotId` is
 * shared by the edit, delete and reload paths.
 */
package com.example.androidemptyproject.ui.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.adapters.TripAdapter
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SpotDetailActivity : AppCompatActivity() {

    /**
     * Holds 0 until onCreate reads the extra, and stays 0 if the extra is absent.
     */
    private var spotId = 0L
    /**
     * Created in onCreate before onResume first submits trips to it.
     */
    private lateinit var adapter: TripAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id must be read before any button or onResume uses it.
        spotId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = "钓点详情"
            setNavigationOnClickListener { finish() }
        }
        // The spot-detail layout is attached into the shared toolbar screen's content container.
        layoutInflater.inflate(R.layout.activity_spot_detail, findViewById(R.id.content), true)
        // Starts empty, and onResume fills it. Each trip is shown by its remark, as the tests
        // expect "夜钓" in the row's catches_summary. A tap opens that trip's detail.
        adapter = TripAdapter(emptyList(), { it.remark }) { trip ->
            startActivity(TripDetailActivity.intent(this, trip.id))
        }
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@SpotDetailActivity)
            adapter = this@SpotDetailActivity.adapter
        }
        findViewById<TextView>(R.id.btn_edit).setOnClickListener {
            // Passing this spot's id makes the editor load and update it instead of creating a new
            // spot.
            startActivity(SpotEditorActivity.intent(this, spotId))
        }
        findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            // The delete happens only on confirm; the cancel button has no listener and just
            // dismisses the dialog.
            AlertDialog.Builder(this)
                .setTitle("删除钓点")
                .setMessage("确定删除这个钓点？")
                .setPositiveButton(R.string.common_confirm) { _, _ ->
                    lifecycleScope.launch {
                        // finish runs only after deleteSpot has returned, so the screen closes
                        // once the row is gone.
                        journalRepository().deleteSpot(spotId)
                        finish()
                    }
                }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs on return from the editor, so edits show at once.
        lifecycleScope.launch {
            val repository = journalRepository()
            // If no spot comes back, the coroutine ends and the views keep their inflated
            // contents.
            val spot = repository.getSpot(spotId) ?: return@launch
            // This uses the device locale; the yyyy-MM-dd pattern gives the same digits-and-dashes
            // layout everywhere.
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            findViewById<TextView>(R.id.name).text = spot.name
            // A spot with rating 2 shows "评分 2 · 创建于 " followed by its createdAt millis formatted
            // as yyyy-MM-dd.
            findViewById<TextView>(R.id.meta).text = "评分 ${spot.rating} · 创建于 ${fmt.format(Date(spot.createdAt))}"
            findViewById<TextView>(R.id.note).text = spot.note
            // This replaces the adapter's list with the spot's current trips.
            adapter.submit(repository.tripsForSpot(spotId))
        }
    }

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * The id is stored as a Long extra and read back with a 0 default.
         */
        fun intent(context: Context, id: Long): Intent =
            Intent(context, SpotDetailActivity::class.java).putExtra(EXTRA_ID, id)
    }
}

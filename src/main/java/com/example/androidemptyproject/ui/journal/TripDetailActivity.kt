/*
 * Shows one trip, read by the id in the launching intent, as a text summary and a list of its
 * catches, with edit, depart and delete actions. onCreate builds the toolbar screen, puts the
 * detail body into the content container, wires edit and delete, then calls load. load runs in
 * lifecycleScope, fills both text views and shows the depart button only while the trip's status
 * is "planned". tripId is set once in onCreate and is used by every repository call and every
 * editor intent.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TripDetailActivity : AppCompatActivity() {

    private var tripId = 0L
    private lateinit var btnDepart: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0L, which is passed on to the repository unchanged.
        tripId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "行程详情"
        toolbar.setNavigationOnClickListener { finish() }
        // With attachToRoot true, inflate returns the content container, so body is the same view
        // that onRestart later finds by R.id.content.
        val body = layoutInflater.inflate(R.layout.activity_trip_detail, findViewById(R.id.content), true)
        body.findViewById<TextView>(R.id.btn_edit).setOnClickListener {
            startActivity(TripEditorActivity.intent(this, tripId))
        }
        // This is kept as a field because each load run sets its visibility and listener again.
        btnDepart = body.findViewById(R.id.btn_depart)
        body.findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("删除行程")
                .setMessage("确定删除？相关统计与勋章将重新计算。")
                .setPositiveButton(R.string.common_confirm) { _, _ ->
                    lifecycleScope.launch {
                        // finish runs only after deleteTrip returns, inside the same coroutine.
                        journalRepository().deleteTrip(tripId)
                        finish()
                    }
                }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        }
        load(body)
    }

    // Coming back from the editor or a depart, the trip is read again, so status and buttons follow it.
    override fun onRestart() {
        super.onRestart()
        load(findViewById(R.id.content))
    }

    private fun load(root: View) {
        lifecycleScope.launch {
            // When the lookup gives null, the coroutine ends and the views keep whatever they
            // showed before.
            val w = journalRepository().getTripWithCatches(tripId) ?: return@launch
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            root.findViewById<TextView>(R.id.summary).text = buildString {
                appendLine("日期：${fmt.format(Date(w.trip.dateMillis))}")
                appendLine("钓点：${w.trip.spotNameSnapshot}")
                appendLine("时长：${w.trip.durationMinutes} 分钟")
                appendLine("钓法：${w.trip.method}")
                appendLine("饵料：${w.trip.bait}")
                appendLine("时段：${w.trip.timePeriod}")
                appendLine("状态：${w.trip.status}")
            }
            // An empty list joins to "", so ifBlank puts in the placeholder text instead.
            root.findViewById<TextView>(R.id.catches).text = w.catches.joinToString("\n\n") { c ->
                catchText(c)
            }.ifBlank { "暂无收获记录" }
            if (w.trip.status == "planned") {
                btnDepart.visibility = View.VISIBLE
                // The listener is replaced on every load, so it always captures the latest w.
                btnDepart.setOnClickListener {
                    // Departing ends the plan now, then opens the editor for the trip
                    lifecycleScope.launch {
                        // copy keeps the id and all other fields and passes the catches through
                        // unchanged. After a restart, load reads "ended", which hides this button.
                        journalRepository().saveTrip(
                            w.trip.copy(dateMillis = System.currentTimeMillis(), status = "ended"),
                            w.catches,
                        )
                        startActivity(TripEditorActivity.intent(this@TripDetailActivity, tripId))
                    }
                }
            } else {
                btnDepart.visibility = View.GONE
            }
        }
    }

    /**
     * The output is one line per catch, for example weight 2.345 gives " · 2.3 kg". A null weight
     * adds nothing. String.format uses the default locale.
     */
    private fun catchText(c: CatchEntity): String = buildString {
        append("${c.species} ${c.count}尾")
        c.weightKg?.let { append(" · ${"%.1f".format(it)} kg") }
        if (c.released) append(" · 已放流")
    }

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * Callers build the launch intent here, so the extra key stays private.
         */
        fun intent(context: Context, tripId: Long): Intent =
            Intent(context, TripDetailActivity::class.java).putExtra(EXTRA_ID, tripId)
    }
}

/*
 * Shows totals of ended trips, catches and weight from the journal repository's summary, loaded in
 * a coroutine after the layout is built.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class StatsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = "渔获统计"
            setNavigationOnClickListener { finish() }
        }
        // The stats layout is placed inside the content frame of the shared toolbar layout.
        layoutInflater.inflate(R.layout.activity_stats, findViewById(R.id.content), true)
        lifecycleScope.launch {
            val s = journalRepository().summary()
            findViewById<TextView>(R.id.stat_trips).text = "已结束出钓 ${s.endedTrips} 次"
            findViewById<TextView>(R.id.stat_fish).text = "累计渔获 ${s.totalCatches} 尾"
            // Formats with one decimal in the default locale, so 12.345 shows as 12.3.
            findViewById<TextView>(R.id.stat_weight).text = "总重量 ${"%.1f".format(s.totalWeight)} kg"
        }
    }
}

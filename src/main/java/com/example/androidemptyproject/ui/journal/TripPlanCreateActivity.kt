/*
 * Saves a new trip plan from a required spot or destination and an optional remark. The save
 * button checks the trimmed spot first. It then saves a TripEntity with status "planned" and an
 * empty catch list in lifecycleScope, shows a toast and closes. TripDetailActivity checks this
 * same "planned" status to offer its depart button.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class TripPlanCreateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "新建出钓计划"
        toolbar.setNavigationOnClickListener { finish() }
        layoutInflater.inflate(R.layout.activity_trip_plan_create, findViewById(R.id.content), true)
        val input = findViewById<TextInputEditText>(R.id.input_spot)
        val remark = findViewById<TextInputEditText>(R.id.input_remark)
        findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            // Null text becomes "", and trim makes whitespace-only input count as empty.
            val spot = input.text?.toString().orEmpty().trim()
            if (spot.isEmpty()) {
                Toast.makeText(this, "请填写钓点或目的地", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch {
                // A single timestamp is read, so dateMillis and createdAt are equal for a new
                // plan.
                val now = System.currentTimeMillis()
                journalRepository().saveTrip(
                    TripEntity(
                        dateMillis = now,
                        createdAt = now,
                        spotNameSnapshot = spot,
                        remark = remark.text?.toString().orEmpty(),
                        status = "planned",
                    ),
                    emptyList(),
                )
                // The toast and finish run only after saveTrip returns.
                Toast.makeText(this@TripPlanCreateActivity, "计划已保存", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}

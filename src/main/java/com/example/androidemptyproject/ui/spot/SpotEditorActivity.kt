/*
 * Edits an existing fishing spot or creates a new one, depending on the id extra. For an id above
 * 0, the spot is loaded asynchronously into the form and kept in a local `spot` variable. The save
 * listener reads that variable. Save checks that the trimmed name is non-empty, copies the form
 * values onto `spot`, saves it and closes.
 */
package com.example.androidemptyproject.ui.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class SpotEditorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        // Only ids above 0 count as existing; 0, a missing extra or a negative value opens a blank
        // form.
        val spotId = intent.getLongExtra(EXTRA_ID, 0L)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = if (spotId > 0) "编辑钓点" else "新建钓点"
            setNavigationOnClickListener { finish() }
        }
        layoutInflater.inflate(R.layout.activity_spot_editor, findViewById(R.id.content), true)
        val name = findViewById<TextInputEditText>(R.id.name)
        val note = findViewById<TextInputEditText>(R.id.note)
        val label = findViewById<TextView>(R.id.rating_label)
        val slider = findViewById<Slider>(R.id.rating_slider)
        // The listener also fires for programmatic changes, so setting the slider from a loaded
        // spot updates the label too.
        slider.addOnChangeListener { _, value, _ -> label.text = "评分 ${value.toInt()}" }
        // This sets the first label text, since the listener fires only once the value changes.
        label.text = "评分 ${slider.value.toInt()}"
        // Editing keeps the loaded spot's id and createdAt; a new spot starts from the defaults.
        var spot = SpotEntity()
        if (spotId > 0) {
            // Fields stay at their defaults until this load finishes.
            lifecycleScope.launch {
                // If no spot is found, the form stays blank and `spot` stays the default entity.
                journalRepository().getSpot(spotId)?.let {
                    // Reassigning the captured variable lets the save click copy onto the loaded
                    // entity, keeping its id and createdAt.
                    spot = it
                    name.setText(it.name)
                    note.setText(it.note)
                    slider.value = it.rating.toFloat()
                }
            }
        }
        findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            // The name is trimmed, so a blank-only input such as "  " counts as empty and is
            // rejected.
            val n = name.text?.toString().orEmpty().trim()
            if (n.isEmpty()) {
                Toast.makeText(this, "请填写钓点名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The note is saved untrimmed. The slider value is truncated to Int, so 4.0 becomes 4.
            lifecycleScope.launch {
                journalRepository().saveSpot(
                    spot.copy(name = n, rating = slider.value.toInt(), note = note.text?.toString().orEmpty()),
                )
                // Finishing after the save completes lets the caller's onResume read the saved
                // spot.
                finish()
            }
        }
    }

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * Omitting spotId means 0, which opens the editor for a new spot.
         */
        fun intent(context: Context, spotId: Long = 0L): Intent =
            Intent(context, SpotEditorActivity::class.java).putExtra(EXTRA_ID, spotId)
    }
}

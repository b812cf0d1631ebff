/*
 * Creates or edits one note made of six free-text fields: tune marks, fish marks, depth, bait
 * weight, water type and result. The note id comes from an Intent extra. A positive id makes the
 * screen fetch that note from the journal repository in the background and fill the fields. Saving
 * builds a FloatNoteEntity from whatever the fields hold, passes it to the repository, shows a
 * short toast and closes the screen.
 */
package com.example.androidemptyproject.ui.school

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FloatNoteEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class FloatNoteEditorActivity : AppCompatActivity() {

    companion object {
        /**
         * Key of the Long extra holding the note id; when it is missing, getLongExtra yields 0,
         * which this screen treats as a new note.
         */
        const val EXTRA_ID = "note_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.float_note_edit)
            setNavigationOnClickListener { finish() }
        }
        // Puts the editor form into the toolbar layout's content container; the input lookups
        // below only find their views after this inflate.
        layoutInflater.inflate(R.layout.activity_float_note_editor, findViewById(R.id.content), true)

        val tune = findViewById<TextInputEditText>(R.id.input_tune)
        val fish = findViewById<TextInputEditText>(R.id.input_fish)
        val depth = findViewById<TextInputEditText>(R.id.input_depth)
        val bait = findViewById<TextInputEditText>(R.id.input_bait)
        val water = findViewById<TextInputEditText>(R.id.input_water)
        val result = findViewById<TextInputEditText>(R.id.input_result)
        val noteId = intent.getLongExtra(EXTRA_ID, 0L)

        // Only ids above 0 are fetched; when the repository returns null, the fields stay empty
        // and a later save still carries this id.
        if (noteId > 0) {
            lifecycleScope.launch {
                // The fetch is asynchronous, so text typed before it completes is overwritten by
                // the stored values.
                journalRepository().getFloatNote(noteId)?.let { n ->
                    tune.setText(n.tuneMarks)
                    fish.setText(n.fishMarks)
                    depth.setText(n.depth)
                    bait.setText(n.baitWeight)
                    water.setText(n.waterType)
                    result.setText(n.result)
                }
            }
        }

        findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            lifecycleScope.launch {
                // The id goes through unchanged, so a new note is saved with id 0; orEmpty turns
                // null text into "", so every field is a non-null string.
                journalRepository().saveFloatNote(
                    FloatNoteEntity(
                        id = noteId,
                        tuneMarks = tune.text?.toString().orEmpty(),
                        fishMarks = fish.text?.toString().orEmpty(),
                        depth = depth.text?.toString().orEmpty(),
                        baitWeight = bait.text?.toString().orEmpty(),
                        waterType = water.text?.toString().orEmpty(),
                        result = result.text?.toString().orEmpty(),
                    ),
                )
                Toast.makeText(this@FloatNoteEditorActivity, "已保存", Toast.LENGTH_SHORT).show()
                // Runs only after saveFloatNote returns, since it is in the same coroutine; the
                // list screen reloads in its onResume.
                finish()
            }
        }
    }
}

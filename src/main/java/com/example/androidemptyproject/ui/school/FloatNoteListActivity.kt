/*
 * Shows every note returned by the journal repository as a two-line row. Tapping a row opens
 * FloatNoteEditorActivity with that note's id, and the floating button opens it with no id to
 * start a new note. The private Adapter holds the current list and redraws it completely whenever
 * load() delivers a new one. load() runs in onCreate and again in each onResume, so the list
 * refreshes after the editor closes.
 */
package com.example.androidemptyproject.ui.school

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FloatNoteEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class FloatNoteListActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the first load(), which depends on it.
     */
    private lateinit var adapter: Adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spot_list)

        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.float_notes_title)
            setNavigationOnClickListener { finish() }
        }

        val list = findViewById<RecyclerView>(R.id.list)
        adapter = Adapter { note ->
            startActivity(
                Intent(this, FloatNoteEditorActivity::class.java)
                    .putExtra(FloatNoteEditorActivity.EXTRA_ID, note.id),
            )
        }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            startActivity(Intent(this, FloatNoteEditorActivity::class.java))
        }
        // onResume follows onCreate, so the first start fetches the list twice.
        load()
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            // lifecycleScope runs on the main thread, so submit may touch the adapter directly;
            // the job is cancelled when the activity is destroyed.
            adapter.submit(journalRepository().getFloatNotes())
        }
    }

    private class Adapter(private val onClick: (FloatNoteEntity) -> Unit) :
        RecyclerView.Adapter<Adapter.VH>() {

        private var items: List<FloatNoteEntity> = emptyList()
        /**
         * Uses the device's default locale; createdAt is passed to Date as epoch milliseconds.
         */
        private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        /**
         * Replaces the list reference and rebinds every row; there is no per-item diffing.
         */
        fun submit(list: List<FloatNoteEntity>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val n = items[position]
            // Example: tuneMarks "3", fishMarks "2", depth "1.5" gives "调 3 钓 2 · 水深 1.5".
            holder.title.text = "调 ${n.tuneMarks} 钓 ${n.fishMarks} · 水深 ${n.depth}"
            holder.sub.text = "${fmt.format(Date(n.createdAt))} · ${n.result}"
            // Set on every bind, so a recycled holder always reports the note it currently shows.
            holder.itemView.setOnClickListener { onClick(n) }
        }

        override fun getItemCount() = items.size

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(android.R.id.text1)
            val sub: TextView = v.findViewById(android.R.id.text2)
        }
    }
}

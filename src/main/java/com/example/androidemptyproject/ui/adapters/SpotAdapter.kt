/*
 * Lists spots by name, with a second line of text produced by the caller's stats function, and
 * passes taps to onClick.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.SpotEntity

class SpotAdapter(
    private var items: List<SpotEntity>,
    private val stats: (SpotEntity) -> String,
    private val onClick: (SpotEntity) -> Unit,
) : RecyclerView.Adapter<SpotAdapter.VH>() {

    fun submit(list: List<SpotEntity>) {
        // submit replaces the list and redraws every row.
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_spot, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val s = items[position]
        holder.name.text = s.name
        // stats runs on every bind, so its cost is paid each time a row scrolls into view.
        holder.stats.text = stats(s)
        // Reset per bind so a recycled row reports its current spot.
        holder.itemView.setOnClickListener { onClick(s) }
    }

    override fun getItemCount() = items.size

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val stats: TextView = v.findViewById(R.id.stats)
    }
}

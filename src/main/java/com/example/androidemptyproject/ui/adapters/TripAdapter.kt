/*
 * Lists trips with the spot name, a date-and-status line and a catch summary built by the caller,
 * and passes taps to onClick.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.TripEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TripAdapter(
    private var items: List<TripEntity>,
    private val catchLine: (TripEntity) -> String,
    private val onClick: (TripEntity) -> Unit,
) : RecyclerView.Adapter<TripAdapter.VH>() {

    /**
     * Shows the date only, in the device's default locale; the time of day is dropped.
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Chinese labels for the three known status values.
     */
    private val statusLabels = mapOf("planned" to "计划中", "draft" to "草稿", "ended" to "已结束")

    /**
     * Replaces the list and redraws all rows.
     */
    fun submit(list: List<TripEntity>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_trip, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val t = items[position]
        holder.spot.text = t.spotNameSnapshot
        // An unmapped status falls back to its raw string, so an unexpected value still appears
        // instead of a blank.
        holder.date.text = "${fmt.format(Date(t.dateMillis))} · ${statusLabels[t.status] ?: t.status}"
        // catchLine is called on each bind, so the summary is recomputed whenever a row is shown.
        holder.catches.text = catchLine(t)
        holder.itemView.setOnClickListener { onClick(t) }
    }

    override fun getItemCount() = items.size

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val spot: TextView = v.findViewById(R.id.spot_name)
        val date: TextView = v.findViewById(R.id.date)
        val catches: TextView = v.findViewById(R.id.catches_summary)
    }
}

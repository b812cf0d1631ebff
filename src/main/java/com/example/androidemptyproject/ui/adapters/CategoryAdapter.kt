/*
 * RecyclerView adapter for categories that shows the name, description and article count per row,
 * passes taps to onClick and lets submit replace the list.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Category

class CategoryAdapter(
    private var items: List<Category>,
    private val onClick: (Category) -> Unit,
) : RecyclerView.Adapter<CategoryAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val desc: TextView = v.findViewById(R.id.desc)
        val count: TextView = v.findViewById(R.id.count)
    }

    /**
     * Replaces the list and redraws all rows.
     */
    fun submit(list: List<Category>) { items = list; notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val c = items[position]
        holder.name.text = c.name
        holder.desc.text = c.desc
        // Shows the count followed by the 篇 unit, so 12 articles read "12 篇".
        holder.count.text = "${c.articleCount} 篇"
        // Set again on every bind, so recycled rows report their current category.
        holder.itemView.setOnClickListener { onClick(c) }
    }

    override fun getItemCount() = items.size
}

/*
 * RecyclerView adapter that shows each article's title and summary and reports taps through the
 * onClick callback.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Article

class ArticleAdapter(
    private var items: List<Article>,
    private val onClick: (Article) -> Unit,
) : RecyclerView.Adapter<ArticleAdapter.VH>() {

    /**
     * Looks up the two text views once per inflated row.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.title)
        val summary: TextView = v.findViewById(R.id.summary)
    }

    /**
     * Swaps in a new list and rebinds every row, without item-level change animations.
     */
    fun submit(list: List<Article>) { items = list; notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_article, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val a = items[position]
        holder.title.text = a.title
        holder.summary.text = a.summary
        // Set on each bind, so a recycled row reports the article it currently shows.
        holder.itemView.setOnClickListener { onClick(a) }
    }

    override fun getItemCount() = items.size
}

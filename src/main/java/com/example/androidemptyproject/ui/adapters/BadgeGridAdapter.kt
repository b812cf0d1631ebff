/*
 * Binds a fixed badge list into grid cells; the list cannot be replaced after construction, so a
 * change needs a new adapter.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.Badge

/** 勋章墙格子：图标、名称、条件与解锁状态。 */
class BadgeGridAdapter(private val badges: List<Badge>) : RecyclerView.Adapter<BadgeGridAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.badge_icon)
        val title: TextView = view.findViewById(R.id.badge_title)
        val desc: TextView = view.findViewById(R.id.badge_desc)
        val status: TextView = view.findViewById(R.id.badge_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_badge_cell, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val badge = badges[position]
        // iconRes must be a drawable resource id, as the annotation on Badge requires.
        holder.icon.setImageResource(badge.iconRes)
        holder.title.text = badge.title
        holder.desc.text = badge.desc
        // Both the status text and the icon opacity follow unlocked, so locked and unlocked cells
        // differ in label and in brightness.
        holder.status.setText(if (badge.unlocked) R.string.badge_unlocked else R.string.badge_locked)
        // Locked icons draw at 35% opacity and unlocked ones at full opacity.
        holder.icon.alpha = if (badge.unlocked) 1f else 0.35f
    }

    override fun getItemCount() = badges.size
}

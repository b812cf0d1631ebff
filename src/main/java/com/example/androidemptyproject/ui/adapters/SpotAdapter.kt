// PLACEHOLDER: replaced by the real class
package com.example.androidemptyproject.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.data.Badge
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.Category

class SpotAdapter(list: List<SpotEntity>, stats: (SpotEntity) -> String, onClick: (SpotEntity) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    fun submit(list: List<SpotEntity>) {}
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    override fun getItemCount() = 0
}

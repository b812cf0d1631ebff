// PLACEHOLDER: replaced by the real class
package com.example.androidemptyproject.ui.journal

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

class TripEditorActivity : AppCompatActivity() {
    companion object {
        fun intent(context: Context, tripId: Long = 0L, title: String = "") = Intent(context, TripEditorActivity::class.java)
    }
}

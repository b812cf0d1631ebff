/*
 * Builds a FAQ screen by reading faq.json from assets, taking its "items" array, and inflating one
 * card per entry with its "q" and "a" text into a list. The toolbar's navigation button finishes
 * the activity.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar
import org.json.JSONObject

class FaqActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val list = findViewById<LinearLayout>(R.id.faq_list)
        // Read synchronously in onCreate; use closes the reader even when reading throws.
        val json = assets.open("faq.json").bufferedReader().use { it.readText() }
        // Nothing catches JSONException here, so a missing "items", "q" or "a" key makes onCreate
        // throw.
        val arr = JSONObject(json).getJSONArray("items")
        val inflater = LayoutInflater.from(this)
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // Inflated against list for its layout params, then added by hand in array order; an
            // empty array leaves the list empty.
            val card = inflater.inflate(R.layout.item_faq_card, list, false)
            card.findViewById<TextView>(R.id.faq_q).text = o.getString("q")
            card.findViewById<TextView>(R.id.faq_a).text = o.getString("a")
            list.addView(card)
        }
    }
}
